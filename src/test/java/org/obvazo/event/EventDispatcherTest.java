/*
 * Checks EventDispatcher. Listeners for one type run in the order they were added, with the
 * dispatcher as the event target, and listeners of other types are not called. After
 * RemoveAllEventListener nothing runs, and HasEventListener reports false.
 */
package org.obvazo.event;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

public class EventDispatcherTest {
	@Test
	public void dispatchCallsEveryListenerOfTheTypeInOrderWithTheDispatcherAsTarget() {
		final EventDispatcher dispatcher = new EventDispatcher();
		final List<String> calls = new ArrayList<String>();
		for (final String name : new String[] { "first", "second" }) {
			dispatcher.AddEventListener("click", new ICallBack<Event>() {
				@Override
				public void CallBackFunction(Event e) {
					assertSame(dispatcher, e.GetTarget());
					calls.add(name);
				}
			});
		}
		dispatcher.AddEventListener("other", new ICallBack<Event>() {
			@Override
			public void CallBackFunction(Event e) {
				calls.add("other");
			}
		});
		dispatcher.DispatchEvent(new Event("click"));
		assertEquals(List.of("first", "second"), calls);

		dispatcher.RemoveAllEventListener();
		dispatcher.DispatchEvent(new Event("click"));
		dispatcher.DispatchEvent(new Event("other"));
		// The count is still two from the first dispatch, so neither click nor other reached a
		// listener after removal.
		assertEquals(2, calls.size());
		assertFalse(dispatcher.HasEventListener("click"));
	}
}
