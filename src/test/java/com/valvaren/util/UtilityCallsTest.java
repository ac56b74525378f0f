/*
 * Tests the app's utility helpers under Robolectric, one helper per test: the HTTP fetcher against
 * a local server and a refused port, float rounding, sound and instrument paths, preference
 * helpers, network detection, screen-density buckets, Base64 decoding, and NotePlayer playback.
 * The tests share the application context and a temporary-folder rule. The NotePlayer test reads
 * the private soundPool field by reflection, so it depends on that field name.
 */
package com.valvaren.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.media.SoundPool;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.preference.PreferenceManager;

import com.sun.net.httpserver.HttpServer;
import com.valvaren.player.NotePlayer;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.util.Base64;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class UtilityCallsTest {
	@Rule
	public TemporaryFolder temp = new TemporaryFolder();

	private final Context ctx = RuntimeEnvironment.getApplication();

	@Test
	public void downloadJoinsLinesWithThePlatformSeparatorAndGivesNullWhenRefused() throws Exception {
		// Port 0 lets the system pick a free port. The body mixes CRLF and LF endings, so the
		// assertion checks that both become line.separator, including after the last line.
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			byte[] body = "first\r\nsecond\n".getBytes(StandardCharsets.US_ASCII);
			exchange.sendResponseHeaders(200, body.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(body);
			}
		});
		server.start();
		try {
			String nl = System.getProperty("line.separator");
			String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/page";
			assertEquals("first" + nl + "second" + nl, HttpFetcher.download(ctx, url));
		} finally {
			server.stop(0);
		}

		// Binding to port 0 and closing the socket leaves a port with nothing listening, so the
		// connection is refused and download must return null.
		int closedPort;
		try (ServerSocket socket = new ServerSocket(0, 1, java.net.InetAddress.getByName("127.0.0.1"))) {
			closedPort = socket.getLocalPort();
		}
		assertNull(HttpFetcher.download(ctx, "http://127.0.0.1:" + closedPort + "/page"));
	}

	@Test
	public void roundFloatRoundsTheExactBinaryValueHalfUp() {
		// 1.25 is exact in binary, so half-up rounding gives 1.3.
		assertEquals(1.3f, AppUtils.roundFloat(1.25, 1), 0f);
		// new BigDecimal(1.15) is 1.1499999..., so it rounds down
		assertEquals(1.1f, AppUtils.roundFloat(1.15, 1), 0f);
	}

	@Test
	public void soundPathAndInstrumentNameFallBackToPiano() throws Exception {
		// Instrument 17 maps to organ, while 5 falls back to piano.
		assertEquals("sound/organ", AppUtils.getSoundPath(17));
		assertEquals("sound/piano", AppUtils.getSoundPath(5));

		String internal = "data/data/" + ctx.getPackageName() + "/PianistHD/sound/";
		assertEquals(internal + "Organ", AppUtils.getInstrumentName(17, ctx));
		assertEquals(internal + "Piano HQ", AppUtils.getInstrumentName(5, ctx));
		// Once the organ file exists on external storage, getInstrumentName returns that path
		// instead of the internal one.
		String external = Environment.getExternalStorageDirectory() + "/PianistHD/sound/Organ";
		new File(external).getParentFile().mkdirs();
		assertTrue(new File(external).createNewFile());
		assertEquals(external, AppUtils.getInstrumentName(17, ctx));
	}

	@Test
	public void preferenceHelpersUseTheDefaultSharedPreferences() {
		AppUtils.putStringPref(ctx, "name", "grand");
		AppUtils.putBooleanPref(ctx, "flag", true);
		assertEquals("grand", PreferenceManager.getDefaultSharedPreferences(ctx).getString("name", null));
		assertTrue(PreferenceManager.getDefaultSharedPreferences(ctx).getBoolean("flag", false));
		assertTrue(AppUtils.getBooleanPref(ctx, "flag", false));
		// "missing" was never written, so the given default, true, comes back.
		assertTrue(AppUtils.getBooleanPref(ctx, "missing", true));
	}

	@Test
	public void networkIsAvailableOnlyWithAnActiveNetwork() {
		assertTrue(AppUtils.isNetworkAvailable(ctx));
		ConnectivityManager cm = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
		// With the shadow's active network info set to null, isNetworkAvailable reports false.
		shadowOf(cm).setActiveNetworkInfo(null);
		assertFalse(AppUtils.isNetworkAvailable(ctx));
	}

	@Test
	public void screenDensityBucketsTheLongSideInEitherOrientation() {
		// Each row gives the qualifiers, then the expected long side, short side and bucket.
		// Widths and heights are swapped between rows to show that the long side is the larger
		// dimension in either orientation.
		String[][] cases = {
				{"w320dp-h480dp", "480", "320", "mdpi"},
				{"w320dp-h240dp", "320", "240", "ldpi"},
				{"w533dp-h320dp", "533", "320", "hdpi"},
				{"w800dp-h480dp", "800", "480", "hdpi"},
				{"w960dp-h540dp", "960", "540", "hdpi"},
				{"w520dp-h320dp", "520", "320", "xlarge"}};
		for (String[] c : cases) {
			// The -mdpi suffix fixes density at 1, so dp values equal pixels.
			RuntimeEnvironment.setQualifiers(c[0] + "-mdpi");
			ScreenDensity density = new ScreenDensity(RuntimeEnvironment.getApplication());
			assertEquals(c[0], Integer.parseInt(c[1]), density.getLongSide());
			assertEquals(c[0], Integer.parseInt(c[2]), density.getShortSide());
			assertEquals(c[0], c[3], density.getBucket());
		}
	}

	@Test
	public void base64DecodesStandardAlphabetWithPaddingAndRejectsBadLengths() {
		// "???>>>" encodes to "Pz8/Pj4+"; one and two extra bytes add "==" and "=" padding
		for (String text : new String[] {"???>>>", "???>>>a", "???>>>ab"}) {
			String encoded = Base64.getEncoder().encodeToString(text.getBytes(StandardCharsets.US_ASCII));
			assertEquals(encoded, text, Base64Decoder.decode(encoded));
		}
		// "Pz8/Pj4" has seven characters, not a multiple of four, so decode returns null.
		assertNull(Base64Decoder.decode("Pz8/Pj4"));
	}

	@Test
	public void notePlayerPitchShiftsTheLoadedSampleAndStopsAfterRelease() throws Exception {
		NotePlayer player = NotePlayer.getInstance();
		player.init(ctx);
		File dir = temp.newFolder("samples");
		File sample = new File(dir, "0_60.wav");
		assertTrue(sample.createNewFile());
		// Loading succeeds for the folder holding the sample and fails for a folder that does not
		// exist.
		assertTrue(player.loadFromDirectory(0, dir.getPath()));
		assertFalse(player.loadFromDirectory(0, new File(dir, "missing").getPath()));

		SoundPool soundPool = ReflectionHelpers.getField(player, "soundPool");
		// Note 62 is played from the sample for note 60, two semitones lower, so the expected rate
		// is 2^(2/12), about 1.1225.
		player.playNote(0, 62, 1, 1.0f);
		assertEquals(1, shadowOf(soundPool).getPathPlaybacks(sample.getAbsolutePath()).size());
		assertEquals(Math.pow(2.0, 2 / 12.0),
				shadowOf(soundPool).getPathPlaybacks(sample.getAbsolutePath()).get(0).rate, 1e-5);

		player.release();
		// After release, playNote adds no playback, so the count stays at one.
		player.playNote(0, 62, 1, 1.0f);
		assertEquals(1, shadowOf(soundPool).getPathPlaybacks(sample.getAbsolutePath()).size());
	}
}
