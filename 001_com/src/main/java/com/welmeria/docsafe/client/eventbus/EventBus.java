package com.welmeria.docsafe.client.eventbus;

import java.util.ArrayList;
import java.util.List;

/**
 * Topics by name: publish hands the data to every subscriber of the topic, in the order they
 * subscribed.
 */
public class EventBus {

	private static final List<Subscription> subscriptions = new ArrayList<Subscription>();

	public static <T> Subscription subscribe(String topic, TopicSubscriber<T> listener) {
		Subscription subscription = new Subscription(topic, listener);
		subscriptions.add(subscription);
		return subscription;
	}

	@SuppressWarnings("unchecked")
	public static void publish(String topic, Object data) {
		for (Subscription subscription : new ArrayList<Subscription>(subscriptions)) {
			if (subscription.getTopic().equals(topic)) {
				((TopicSubscriber<Object>) subscription.getListener()).onEvent(subscription, data);
			}
		}
	}
}
