package com.welmeria.docsafe.client.eventbus;

/**
 * This is the interface a client needs to implement for listening to topic
 * published messages.
 * 
 * @param <T> The payload, specified by the class which implements this interface.
 */
public interface TopicSubscriber<T> {

	/**
	 * Called for a topic published message.
	 * 
	 * @param subscription The subscription to the topic. 
	 * @param data The data provided to the topic publish function which initiated this call.
	 */
	public void onEvent(Subscription subscription, T data);
}
