package io.brarerel.catifyme;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.provider.MediaStore;
import android.view.View;

import io.brarerel.catifyme.standin.CatApiServer;
import io.brarerel.catifyme.standin.MediaStoreProvider;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start, the host's part: runs TabbedActivity in Robolectric as a phone's launcher does, with
 * the cat API stand-in serving the pictures of -Dcats.dir (else plain placeholders) on loopback,
 * the media store stand-in registered and the manifest's permissions granted as at install. Once
 * the first cards show their pictures it writes the screen to target/screen.png.
 * Run with: mvn test -Dtest=Start [-Dcats.dir=FOLDER]
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class Start extends AppTest {

    @Test
    public void launchAndWriteTheScreen() throws Exception {
        String cats = System.getProperty("cats.dir");
        if (cats != null) {
            server.stop();
            server = new CatApiServer(new File(cats), 0);
            System.setProperty("catapi.url", server.url());
        }
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.INTERNET,
                Manifest.permission.ACCESS_NETWORK_STATE, "com.android.vending.BILLING",
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY);
        launch();

        View screen = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        FileOutputStream out = new FileOutputStream("target/screen.png");
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        System.out.println("The screen is in target/screen.png");
    }
}
