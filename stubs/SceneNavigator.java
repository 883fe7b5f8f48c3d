/**
 * Stand-in for the SMS billing sender (the service is not rebuilt here). navigate sets command 3,
 * sending, and a moment later answers unpaid, command 5, not sent. It never answers 4, sent.
 */
public final class SceneNavigator implements Runnable {
	public int command;

	public final void navigate(String to, String text) {
		command = 3;
		new Thread(this).start();
	}

	public void run() {
		try {
			Thread.sleep(1500);
		} catch (InterruptedException e) {
		}
		// Only a send still waiting for its answer gets one.
		if (command == 3)
			command = 5;
	}
}
