import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.awt.image.BufferedImage;
import java.io.DataInputStream;
import java.io.ByteArrayInputStream;
import java.lang.reflect.Field;
import java.util.Random;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.microedition.rms.RecordStore;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;
import org.microemu.device.DeviceFactory;
import org.microemu.device.j2se.J2SEDeviceDisplay;
import org.microemu.device.j2se.J2SEMutableImage;

/**
 * Starts the MIDlet Mid in MicroEmulator's Headless host and drives it as a player would: key
 * presses go to the canvas on the host's event thread, and state is read there too.
 */
final class Game {
    static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, SOFT_LEFT = -6, SOFT_RIGHT = -7;

    /** What the game's dice return; the default 7 means no creature shoots, breaks loose or drops a bonus. */
    static int roll = 7;

    static GameCanvas canvas;

    static void start(String... args) throws Exception {
        String[] all = new String[args.length + 7];
        String[] host = {"--rms", "memory", "--appclassloader", "system", "--propertiesjad", "Mid.jad"};
        System.arraycopy(host, 0, all, 0, host.length);
        System.arraycopy(args, 0, all, host.length, args.length);
        all[all.length - 1] = "Mid";
        Headless.main(all);
        waitFor(() -> Mid.dis != null && Mid.dis.getCurrent() instanceof GameScreen);
        canvas = (GameCanvas) Mid.dis.getCurrent();
        Field random = GameScreen.class.getDeclaredField("random");
        random.setAccessible(true);
        random.set(null, new Random() {
            public int nextInt() {
                return roll;
            }
        });
    }

    /** A first run up to the main menu: English, no sound. */
    static void toMenu() throws Exception {
        start();
        waitFor(() -> GameCanvas.currentScreen == 10);
        press(FIRE);
        waitFor(() -> GameCanvas.currentScreen == 3);
        press(SOFT_RIGHT);
        waitFor(() -> GameCanvas.currentScreen == 0);
    }

    /** From the main menu: the item at index, opened with the fire key. */
    static void open(int index, int screen) throws Exception {
        for (int i = 0; i < index; i++) {
            press(DOWN);
        }
        press(FIRE);
        waitFor(() -> GameCanvas.currentScreen == screen);
    }

    /** Runs the task on the game's event thread, or here once the MIDlet has closed. */
    static <T> T call(Callable<T> task) throws Exception {
        if (closed()) return task.call();
        Object[] result = new Object[2];
        CountDownLatch done = new CountDownLatch(1);
        Mid.dis.callSerially(() -> {
            try {
                result[0] = task.call();
            } catch (Throwable e) {
                result[1] = e;
            }
            done.countDown();
        });
        for (int i = 0; !done.await(10, TimeUnit.MILLISECONDS); i++) {
            if (closed()) return task.call();
            assertTrue("the game's event thread answers", i < 1000);
        }
        if (result[1] instanceof Exception) throw (Exception) result[1];
        if (result[1] instanceof Error) throw (Error) result[1];
        @SuppressWarnings("unchecked") T value = (T) result[0];
        return value;
    }

    static void run(Runnable task) throws Exception {
        call(() -> {
            task.run();
            return null;
        });
    }

    static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        while (!(Mid.dis != null && call(condition))) {
            if (System.currentTimeMillis() > end) fail("state not reached in 20 s");
            Thread.sleep(5);
        }
    }

    /** Presses a key until the game has taken it (each key flag is cleared once acted on). */
    static void press(int key) throws Exception {
        hold(key, () -> !GameCanvas.keysDown[-key - 1]);
    }

    /** Holds a key down until the condition holds. */
    static void hold(int key, Callable<Boolean> until) throws Exception {
        run(() -> canvas.keyPressed(key));
        waitFor(until);
        run(() -> canvas.keyReleased(key));
    }

    static void keys(String digits) throws Exception {
        for (char c : digits.toCharArray()) {
            run(() -> {
                canvas.keyPressed(c);
                canvas.keyReleased(c);
            });
        }
    }

    static DataInputStream record(String name) throws Exception {
        RecordStore store = RecordStore.openRecordStore(name, false);
        byte[] data = store.getRecord(1);
        store.closeRecordStore();
        return new DataInputStream(new ByteArrayInputStream(data));
    }

    static void saveRecord(String name, byte[] data) throws Exception {
        RecordStore store = RecordStore.openRecordStore(name, true);
        store.addRecord(data, 0, data.length);
        store.closeRecordStore();
    }

    static boolean closed() {
        return MIDletBridge.getCurrentMIDlet() != Mid.ins;
    }

    /** The colour of a pixel of the last frame the host painted; call it on the event thread. */
    static int pixel(int x, int y) {
        J2SEDeviceDisplay display = (J2SEDeviceDisplay) DeviceFactory.getDevice().getDeviceDisplay();
        return ((BufferedImage) ((J2SEMutableImage) display.getDisplayImage()).getImage()).getRGB(x, y) & 0xFFFFFF;
    }

    static Object field(Class<?> owner, String name) throws Exception {
        Field f = owner.getDeclaredField(name);
        f.setAccessible(true);
        return f.get(null);
    }
}
