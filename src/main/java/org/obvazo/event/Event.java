package org.obvazo.event;

/**
 * An event of a named type; the dispatcher that sends it becomes its target.
 */
public class Event {
	private final String type;
	private Object target;

	public Event(String type) {
		this.type = type;
	}

	public String GetType() {
		return type;
	}

	public Object GetTarget() {
		return target;
	}

	void SetTarget(Object target) {
		this.target = target;
	}
}
