/*
 * Pairs a topic name with the subscriber registered for it. Both are fixed at construction, and
 * the protected constructor limits creation to this package and subclasses.
 */
package com.welmeria.docsafe.client.eventbus;

/**
 * This class represents a subscription to a topic.
 * 
 */

public class Subscription {
	private final String topic;
	private final TopicSubscriber<?> listener;

	protected Subscription(String topic,TopicSubscriber<?> listener) {
		
		this.topic = topic;
		this.listener = listener;
	}


	public String getTopic() {
		return topic;
	}

	public TopicSubscriber<?> getListener() {
		return listener;
	}
}
