/*
 * Records real mouse and keyboard input, driven by java.awt.Robot, on a frame that holds one text
 * area, and saves the recording to a file. The test then clears the area, plays the file back and
 * expects the same text. A second test checks that disposing the recording dialog stops the
 * recorder it started. Both tests return early through Assume when no display is available.
 */
package com.dorvilix.splus.record;

import static org.junit.Assert.*;

import com.dorvilix.splus.SplusMinGui;

import java.awt.GraphicsEnvironment;
import java.awt.Point;
import java.awt.Robot;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.io.File;

import javax.swing.JFrame;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;

import org.junit.Assume;
import org.junit.Test;

/**
 * Input recorded in a window is saved as XML and played back from the file into the window.
 * Needs an X display (run the tests under xvfb-run); skipped headless.
 */
public class UserInputRecordingTest {

    @Test
    public void recordedClickAndTypingPlayBackFromTheFile() throws Exception {
        Assume.assumeFalse(GraphicsEnvironment.isHeadless());
        new SplusMinGui();   // files through the local file system
        final JFrame frame = new JFrame();
        final JTextArea area = new JTextArea(5, 20);
        // The frame is built and shown on the event thread, and invokeAndWait blocks until that is
        // done, so the Robot below finds it on screen.
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                frame.getContentPane().add(area);
                frame.pack();
                frame.setLocation(60, 60);
                frame.setVisible(true);
            }
        });
        Robot robot = new Robot();
        robot.setAutoDelay(40);
        robot.waitForIdle();
        // An extra pause after idle gives the window time to appear before its location is read.
        robot.delay(500);
        try {
            UserInputRecorder recorder = new UserInputRecorder(frame);
            recorder.start();
            Point p = area.getLocationOnScreen();
            robot.mouseMove(p.x + 20, p.y + 20);
            robot.mousePress(InputEvent.BUTTON1_MASK);
            robot.mouseRelease(InputEvent.BUTTON1_MASK);
            // No shift is pressed, so the keys type a lower-case s, a newline and an x, giving the
            // text checked below.
            int[] keys = { KeyEvent.VK_S, KeyEvent.VK_ENTER, KeyEvent.VK_X };
            for (int k : keys) {
                robot.keyPress(k);
                robot.keyRelease(k);
            }
            robot.waitForIdle();
            File file = File.createTempFile("recording", ".xml");
            file.deleteOnExit();
            recorder.save(file.getPath());
            assertEquals("s\nx", area.getText());

            area.setText("");
            // The area is emptied and the pointer moved away, so the expected text can only come
            // from the playback.
            robot.mouseMove(0, 0);
            UserInputPlayer player = new UserInputPlayer(frame, file.getPath());
            player.start();
            // Polls up to 100 times at 50 ms, about five seconds in all, for the player to finish.
            for (int i = 0; i < 100 && player.isRunning(); i++)
                Thread.sleep(50);
            robot.waitForIdle();
            assertFalse(player.isRunning());
            assertEquals("s\nx", area.getText());
        } finally {
            frame.dispose();
        }
    }

    @Test
    public void closingTheDialogStopsTheRecording() {
        Assume.assumeFalse(GraphicsEnvironment.isHeadless());
        new SplusMinGui();
        UserInputRecordingDialog dialog = new UserInputRecordingDialog(null);
        dialog.recordStartButton.doClick();
        assertTrue(dialog.recorder.isRunning());
        dialog.dispose();
        assertFalse(dialog.recorder.isRunning());
    }
}
