/*
 * Runnable that calls CustomWindow.refresh with the window's application context and false.
 */
package me.fenvimex.engine;

class WindowRefreshTask implements Runnable {
	
	final CustomWindow window;
	
	WindowRefreshTask(CustomWindow window) {
		this.window = window;
	}

	@Override
	public void run() {
		CustomWindow.refresh(window.getApplicationContext(), false);
	}

}
