package org.obvazo.event;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Keeps several listeners per event type and calls them, in the order they were added, in the dispatching thread.
 */
public class EventDispatcher implements IEventDispatcher {
	private final Map<String, List<ICallBack>> listeners = new HashMap<String, List<ICallBack>>();

	@Override
	public synchronized void AddEventListener(String type, ICallBack callBack) {
		List<ICallBack> list = listeners.get(type);
		if (list == null) {
			list = new ArrayList<ICallBack>();
			listeners.put(type, list);
		}
		list.add(callBack);
	}

	@Override
	public synchronized void RemoveEventListener(String type, ICallBack callBack) {
		List<ICallBack> list = listeners.get(type);
		if (list != null) {
			list.remove(callBack);
		}
	}

	@Override
	public synchronized boolean HasEventListener(String type) {
		List<ICallBack> list = listeners.get(type);
		return list != null && !list.isEmpty();
	}

	@Override
	public synchronized void RemoveAllEventListener() {
		listeners.clear();
	}

	@Override
	public void DispatchEvent(Event event) {
		List<ICallBack> list;
		synchronized (this) {
			List<ICallBack> registered = listeners.get(event.GetType());
			if (registered == null) {
				return;
			}
			list = new ArrayList<ICallBack>(registered);
		}
		event.SetTarget(this);
		for (ICallBack callBack : list) {
			callBack.CallBackFunction(event);
		}
	}
}
