package com.valsazo.buddhify;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.media.MediaPlayer;
import android.os.Environment;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URI;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;
import java.util.zip.CRC32;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.util.DataSource;

import apiserver.ApiServer;

/**
 * Plays the device's part in tests: storage with an expansion file, media lengths, background tasks
 * run in turn, the clock, and the stand-in API server on the port that api.host names.
 */
class Device {

	static final String PACKAGE = "com.valsazo.buddhify";
	private static ApiServer server;
	/** Every media player that the app made in this test, oldest first. */
	static final List<MediaPlayer> players = new ArrayList<MediaPlayer>();

	/** Runs every AsyncTask at once on the calling thread, so a test sees its effect in turn. */
	static void setUp(final int trackMillis) {
		ShadowPausedAsyncTask.overrideExecutor(new Executor() {
			@Override
			public void execute(Runnable command) {
				command.run();
			}
		});
		ShadowMediaPlayer.setMediaInfoProvider(new ShadowMediaPlayer.MediaInfoProvider() {
			@Override
			public ShadowMediaPlayer.MediaInfo get(DataSource source) {
				return new ShadowMediaPlayer.MediaInfo(trackMillis, 0);
			}
		});
		players.clear();
		ShadowMediaPlayer.setCreateListener(new ShadowMediaPlayer.CreateListener() {
			@Override
			public void onCreate(MediaPlayer player, ShadowMediaPlayer shadow) {
				players.add(player);
			}
		});
		MediaPlayerService.playerService = null;
		BaseActivity.ObbPath = null;
	}

	static synchronized ApiServer server() throws IOException {
		if (server == null) {
			server = new ApiServer(URI.create(System.getProperty("api.host")).getPort(), new File("stubs/apiserver"));
		}
		server.posts.clear();
		return server;
	}

	static synchronized void serverDown() {
		if (server != null) {
			server.stop();
			server = null;
		}
	}

	/** Lets the threads that the scene's calls start post their work, then runs it. */
	static void fromScene() throws InterruptedException {
		for (int i = 0; i < 10; i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	/** Mounts storage and writes the expansion file with a stored entry for each track name. */
	static File expansionFile(String... tracks) throws IOException {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		File dir = new File(Environment.getExternalStorageDirectory(), "Android/obb/" + PACKAGE);
		dir.mkdirs();
		File obb = new File(dir, "main.22." + PACKAGE + ".obb");
		ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(obb));
		for (String track : tracks) {
			byte[] data = ("audio of " + track).getBytes("UTF-8");
			ZipEntry entry = new ZipEntry("moved mp3s/" + track + ".mp3");
			CRC32 crc = new CRC32();
			crc.update(data);
			entry.setMethod(ZipEntry.STORED);
			entry.setSize(data.length);
			entry.setCrc(crc.getValue());
			zip.putNextEntry(entry);
			zip.write(data);
			zip.closeEntry();
		}
		zip.close();
		return obb;
	}

	/** The last home screen that home() opened; its recreate() turns the screen. */
	static ActivityController<BaseActivity> homeScreen;

	/** The home screen, as the app opens it. */
	static BaseActivity home() {
		homeScreen = Robolectric.buildActivity(BaseActivity.class).setup();
		idle(100);
		return homeScreen.get();
	}

	/** Turns the home screen, as a rotation does, and returns the new activity. */
	static BaseActivity turn() {
		BaseActivity turned = homeScreen.recreate().get();
		idle(100);
		return turned;
	}

	/** Installs an app whose activity takes shared text. */
	static void install(Context context, String packageName, String activityName) {
		ResolveInfo app = new ResolveInfo();
		app.activityInfo = new ActivityInfo();
		app.activityInfo.packageName = packageName;
		app.activityInfo.name = activityName;
		shadowOf(context.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_SEND).setType("text/plain"), app);
	}

	static void idle(long millis) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}
}
