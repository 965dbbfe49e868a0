package org.obvazo.event;

public interface ICallBack<T> {
	void CallBackFunction(T e);
}
