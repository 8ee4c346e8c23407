package app.slide.source;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.melrizo.player.App;
import com.melrizo.player.launch.StandInServer;
import com.melrizo.player.view.slide.data.NativeWebSlideData;
import com.melrizo.player.view.slide.data.SlideData;
import com.melrizo.player.view.slide.data.VideoSlideData;
import com.melrizo.player.view.slide.data.VimeoSlideData;
import com.melrizo.player.view.slide.data.YoutubeStreamSlideData;
import com.melrizo.player.view.slide.data.YoutubeWebSlideData;
import com.melrizo.player.vo.Assets;
import com.melrizo.player.vo.DisplayData;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;

import standin.PlayerServer;

@RunWith(RobolectricTestRunner.class)
public class SlideSourceFactoryTest {
	private PlayerServer server;
	/**
	 * Built on an empty DisplayData, one per test instance.
	 */
	private final SlideSourceFactory factory = new SlideSourceFactory(new DisplayData());

	@Before
	public void startServer() throws Exception {
		server = StandInServer.start(App.getInstance(), StandInServer.DATA_FILE);
		StandInServer.pointPlayerContent(App.getInstance(), server);
	}

	@After
	public void stopServer() {
		server.stop();
	}

	private SlideData slideOf(String webType, String link, String embedLink) {
		Assets as = new Assets();
		as.type = "web";
		as.webType = webType;
		as.webLink = link;
		as.embedLink = embedLink;
		return factory.createSlide(as, null, null).createData();
	}

	@Test
	public void youtubePlaysCachedThenEmbedThenResolvedStreamElseInAWebView() throws Exception {
		// A four-byte file under youtube/ named after the video id makes this link resolve to a
		// VideoSlideData on that file, ahead of the embed link.
		File cached = new File(App.getInstance().getFilesDir(), "youtube/ytcached01.mp4");
		cached.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(cached)) {
			out.write(new byte[] {0, 0, 0, 8});
		}
		SlideData slide = slideOf("youtube", "https://www.youtube.com/watch?v=ytcached01", "https://www.youtube.com/embed/ytcached01");
		assertEquals(cached, ((VideoSlideData) slide).resource.file);

		// With no cached file but an embed link, the slide plays the embed URL in a web slide.
		slide = slideOf("youtube", "https://youtu.be/ytclip0001", "https://www.youtube.com/embed/ytclip0001");
		assertEquals("https://www.youtube.com/embed/ytclip0001", ((YoutubeWebSlideData) slide).embedUrl);

		slide = slideOf("youtube", "https://youtu.be/ytclip0001", null);
		assertEquals(server.getBaseUrl() + "media/player-assets/clip.mp4", ((YoutubeStreamSlideData) slide).url);

		slide = slideOf("youtube", "https://www.youtube.com/watch?v=ytunknown1", null);
		assertTrue(slide instanceof YoutubeWebSlideData);
	}

	@Test
	public void vimeoPlaysItsBestKnownRenditionElseTheEmbedPlayer() {
		SlideData slide = slideOf("vimeo", "https://vimeo.com/76979871", null);
		assertEquals(server.getBaseUrl() + "media/player-assets/clip.mp4?quality=720p", ((VimeoSlideData) slide).url);

		slide = slideOf("vimeo", "https://vimeo.com/11111111", null);
		assertTrue(((NativeWebSlideData) slide).url.startsWith(server.getBaseUrl() + "video/11111111?"));
	}
}
