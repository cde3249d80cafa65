package tech.i4m.project;

import android.media.RingtoneManager;

import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/**
 * The app as it runs on this host, in the start and in every test: Robolectric takes this class
 * for the manifest's I4mApplication by its name. It adds what a tablet has and the host lacks, the
 * default notification sound, which the work screens' warning alarm plays.
 */
public class TestI4mApplication extends I4mApplication {

    @Override
    public void onCreate() {
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(this, RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)),
                new ShadowMediaPlayer.MediaInfo(500, 0));
        super.onCreate();
    }
}
