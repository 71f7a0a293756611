/*
 * Drives MessageDialog under AWT, which needs a display. The tests check how a message string or
 * array fills the title and text, and which result showDialog returns. Helper threads wait until
 * the dialog shows, then press a named button or the close box through the event queue, while
 * Calls records each callback's type and event for later checks.
 */
package com.fs.dev.im;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import java.awt.Button;
import java.awt.Component;
import java.awt.Container;
import java.awt.EventQueue;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.WindowEvent;
import java.util.Vector;

import org.junit.Test;

/**
 * MessageDialog on the virtual display
 */
public class MessageDialogTest {
	/**
	 * Vector is synchronized, so the event thread can add callbacks while the test thread reads
	 * them.
	 */
	static class Calls implements CallBackInterface {
		final Vector results = new Vector();
		final Vector events = new Vector();

		public void notifyCallBack(int type, InstantMessageEvent message) {
			results.addElement(Integer.valueOf(type));
			events.addElement(message);
		}
	}

	/**
	 * Searches depth-first by component name through nested containers and returns null when no
	 * component matches.
	 */
	private static Button find(Container c, String name) {
		Component[] children = c.getComponents();
		for (int i = 0; i < children.length; i++) {
			if (name.equals(children[i].getName()))
				return (Button) children[i];
			if (children[i] instanceof Container) {
				Button b = find((Container) children[i], name);
				if (b != null)
					return b;
			}
		}
		return null;
	}

	/** Presses the named button, or the close box where name is null, on the event thread millis after the dialog shows */
	private static void press(final MessageDialog d, final String name, final long millis) {
		new Thread() {
			public void run() {
				try {
					// For a modal dialog, showDialog blocks the test thread, so the press has to
					// come from this thread, and only once the window is up.
					while (!d.isShowing())
						Thread.sleep(50);
					Thread.sleep(millis);
					// invokeAndWait runs the dispatch on the AWT event thread and returns only
					// after it has finished.
					EventQueue.invokeAndWait(new Runnable() {
						public void run() {
							if (name == null) {
								d.dispatchEvent(new WindowEvent(d, WindowEvent.WINDOW_CLOSING));
								return;
							}
							Button b = find(d, name);
							b.dispatchEvent(new ActionEvent(b, ActionEvent.ACTION_PERFORMED, b.getActionCommand()));
						}
					});
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}.start();
	}

	@Test
	public void partsAndArgumentsMakeTheMessage() {
		MessageDialog d = new MessageDialog(new Frame());
		d.setModal(false);
		// In the string form, ~ splits the parts into text, title, addon text and then the
		// arguments, and each # takes the next argument in order. This gives the title Greeting
		// and the text Hello AliceSee Bob; the array form at the next step follows the same
		// layout.
		d.showDialog("Hello #~Greeting~See #~Alice~Bob", new int[] {MessageDialog.MROK});
		assertEquals("Greeting", d.getTitle());
		assertEquals("Hello AliceSee Bob", d.getOverallMessage());
		d.dispose();

		d = new MessageDialog(new Frame());
		d.setModal(false);
		d.showDialog(new String[] {"Hi #", "Title", "Addon #", "x", "y"}, new int[] {MessageDialog.MROK});
		assertEquals("Title", d.getTitle());
		assertEquals("Hi xAddon y", d.getOverallMessage());
		d.dispose();
	}

	@Test(timeout = 20000)
	public void modalDialogReturnsThePressedButtonOnce() throws Exception {
		Calls calls = new Calls();
		InstantMessageEvent event = new InstantMessageEvent("hello", this, InstantMessageEvent.MESSAGE);
		MessageDialog d = new MessageDialog(new Frame(), calls, event);
		// Auto-hide after 1000 is set before the first showing. The second press waits 1500, so if
		// that timer acted on the second showing, the dialog would close before No was pressed.
		d.setAutoHide(true, 1000);
		press(d, "YesBtn", 0);
		assertEquals("a new dialog waits for the answer", MessageDialog.MRYES,
			d.showDialog("Hello #~Greeting~Addon~Alice", new int[] {MessageDialog.MRYES, MessageDialog.MRNO}));
		press(d, "NoBtn", 1500);
		assertEquals("the first showing's auto-hide leaves the next alone", MessageDialog.MRNO,
			d.showDialog("Again", new int[] {MessageDialog.MRYES, MessageDialog.MRNO}));
		press(d, null, 0);
		assertEquals("the close box answers nothing", MessageDialog.MRUNKNOWN,
			d.showDialog("Again", new int[] {MessageDialog.MRYES, MessageDialog.MRNO}));
		Thread.sleep(500);
		// One callback is expected per showing, in showing order, and the half-second sleep gives
		// the last callback time to arrive. The first callback must carry the very event passed to
		// the constructor.
		assertEquals("[1, 2, 0]", calls.results.toString());
		assertSame(event, calls.events.firstElement());
	}

	@Test(timeout = 20000)
	public void autoHideClosesTheDialogWithNoButton() throws Exception {
		Calls calls = new Calls();
		MessageDialog d = new MessageDialog(new Frame(), calls);
		d.setModal(true);
		d.setAutoHide(true, 500);
		// No button is pressed, so the auto-hide after 500 closes the modal dialog and showDialog
		// returns MRUNKNOWN. The sleep that follows lets the test confirm that only one callback
		// fired.
		assertEquals(MessageDialog.MRUNKNOWN, d.showDialog("Bye", new int[] {MessageDialog.MROK}));
		Thread.sleep(1000);
		assertEquals(1, calls.results.size());
		assertEquals(Integer.valueOf(MessageDialog.MRUNKNOWN), calls.results.firstElement());
	}
}
