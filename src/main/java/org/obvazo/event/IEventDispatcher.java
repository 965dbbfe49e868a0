package org.obvazo.event;

public interface IEventDispatcher {
	void AddEventListener(String type, ICallBack callBack);

	void RemoveEventListener(String type, ICallBack callBack);

	boolean HasEventListener(String type);

	void RemoveAllEventListener();

	void DispatchEvent(Event event);
}
