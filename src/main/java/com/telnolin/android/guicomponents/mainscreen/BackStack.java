/*
 * Keeps the main screen's own history of fragment classes. pop drops the top entry and either
 * finishes the activity when nothing remains or re-shows the new top without pushing it a second
 * time.
 */
package com.telnolin.android.guicomponents.mainscreen;

import java.util.Stack;

final class BackStack {
	private final Stack<Class<? extends TorrilixFragment>> items = new Stack<>();
	private final BasicMainScreen mainScreen;

	BackStack(BasicMainScreen mainScreen) {
		this.mainScreen = mainScreen;
	}

	void push(Class<? extends TorrilixFragment> element) {
		items.add(element);
	}

	/**
	 * Must not be called on an empty stack, because Stack.pop then throws EmptyStackException.
	 */
	void pop() {
		items.pop();
		if (items.empty()) {
			mainScreen.finish();
		}
		else {
			Class<? extends TorrilixFragment> element = items.peek();
			mainScreen.loadFragmentWithoutBackStack(element);
		}
	}

	void clear() {
		items.clear();
	}

	int getBackStackEntryCount() {
		return items.size();
	}
}
