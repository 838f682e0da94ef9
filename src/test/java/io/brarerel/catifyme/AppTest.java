package io.brarerel.catifyme;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.lorentzos.flingswipe.SwipeFlingAdapterView;

import io.brarerel.catifyme.standin.CatApiServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.time.Duration;
import java.util.concurrent.Callable;

import javax.imageio.ImageIO;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * Serves a folder of pictures through the cat API stand-in, points the app at it and launches
 * TabbedActivity as a phone's launcher does.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    protected CatApiServer server;
    protected ActivityController<TabbedActivity> controller;
    protected TabbedActivity activity;

    @Before
    public void startCatApi() throws IOException {
        File pictures = folder.newFolder("cats");
        writePictures(pictures);
        server = new CatApiServer(pictures, 0);
        System.setProperty("catapi.url", server.url());
    }

    @After
    public void stopCatApi() {
        server.stop();
    }

    /** Plain placeholder pictures: one solid disc each, in its own colour. */
    static void writePictures(File pictures) throws IOException {
        int[] colours = {0xFFB74D, 0x90A4AE, 0xA1887F, 0x81C784, 0x64B5F6};
        for (int i = 0; i < colours.length; i++) {
            BufferedImage image = new BufferedImage(300, 300, BufferedImage.TYPE_INT_RGB);
            Graphics2D graphics = image.createGraphics();
            graphics.setColor(new Color(colours[i]));
            graphics.fillOval(20, 20, 260, 260);
            ImageIO.write(image, "png", new File(pictures, "cat" + i + ".png"));
        }
    }

    /** Launches the screen as a phone's launcher does. */
    protected void start() {
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        controller = Robolectric.buildActivity(TabbedActivity.class, intent).setup();
        activity = controller.get();
    }

    /** Launches the screen and waits until the deck's first cards show their pictures. */
    protected void launch() throws Exception {
        start();
        idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return page(0) != null && cardsShown() >= 3;
            }
        });
    }

    /** Cards on the deck whose picture has arrived. */
    protected int cardsShown() {
        int shown = 0;
        for (int i = 0; i < deck().getChildCount(); i++) {
            shown += deck().getChildAt(i).findViewById(R.id.progressBar).getVisibility() == View.GONE ? 1 : 0;
        }
        return shown;
    }

    /**
     * Runs the main looper and its clock until the condition holds. Volley and Picasso answer from
     * their own threads, so real time passes too.
     */
    protected static void idleUntil(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
            Thread.sleep(10);
        }
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    protected Fragment page(int position) {
        return activity.getSupportFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.tabanim_viewpager + ":" + position);
    }

    /** Selects a tab as a tap on it does. */
    protected void select(int tab) {
        activity.tabLayout.getTabAt(tab).select();
        idle();
    }

    /** Turns the pager at once: a smooth scroll would need frames drawn. */
    protected void turnTo(int page) {
        ((ViewPager) activity.findViewById(R.id.tabanim_viewpager)).setCurrentItem(page, false);
        idle();
    }

    protected String card(int position) {
        return (String) deck().getAdapter().getItem(position);
    }

    protected SwipeFlingAdapterView deck() {
        return (SwipeFlingAdapterView) page(0).getView().findViewById(R.id.frame);
    }
}
