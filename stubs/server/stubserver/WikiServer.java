// Stand-in for the app's own web server (serverUrl: the Command=... requests, article pages, ScaleImage)
// and for the wiki's OpenSearch API, for tests and the start example. It runs on 127.0.0.1 on a free port
// and works on the data in stubs/data/ (wiki.txt and its images). Each binary reply is laid out as the app
// reads it: a result byte (0 ok, 9 server message), then the payload. It never bills: only a test's own
// setPurchase call changes the purchase state that its server messages report.
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.github.houbb.opencc4j.util.ZhConverterUtil;

import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.*;
import java.net.*;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.*;
import java.util.*;
import java.util.concurrent.*;
import java.util.regex.*;
import javax.imageio.ImageIO;

public final class WikiServer {
	/** Every Command value received, in order. */
	public final List<String> commands = new CopyOnWriteArrayList<String>();
	/** The parameters of each Wiki2_Facebook share accepted. */
	public final List<Map<String, String>> facebookShares = new CopyOnWriteArrayList<Map<String, String>>();
	/** Wiki2_OfferRedirect counts by offer id (i): shows (t=0) and clicks (t=1). */
	public final Map<String, Integer> offerShows = new ConcurrentHashMap<String, Integer>();
	public final Map<String, Integer> offerClicks = new ConcurrentHashMap<String, Integer>();
	/** The parameters of each accepted Wiki2_SaveChatSettings, by session id (sid). */
	public final Map<String, Map<String, String>> chatSettings = new ConcurrentHashMap<String, Map<String, String>>();

	static final int PRICE_CENTS = 299;
	static final int FACEBOOK_SHARES_PER_USER = 5;
	/** The commands whose readers take a server message through wikiApplication.handleServerMessage. */
	static final Set<String> STATE_READERS = new HashSet<String>(Arrays.asList("Wiki2_GetPopularArticleList",
			"Wiki2_GetRecentlyViewedArticleList", "Wiki2_GetNearMeArticleList", "Wiki2_GetNewsSearchResults",
			"Wiki2_GetYouTubeSearchResults", "Wiki2_GetTwitterSearchResults"));

	static final class Article {
		String title, image, summary, body;
		double lat, lon;
		boolean blocked;
		int views;
		long lastViewed;
	}

	static final class ChatMessage {
		long id, time;
		String uid, name, profile, picture, topic, text;
	}

	interface Body { void write(DataOutputStream out) throws IOException; }

	private final HttpServer http;
	private final ExecutorService executor = Executors.newFixedThreadPool(4);
	private final String base;
	private final File dir;
	private final List<Article> articles = new ArrayList<Article>();
	private final Map<String, double[]> postcodes = new HashMap<String, double[]>();
	private final List<String[]> news = new ArrayList<String[]>(), videos = new ArrayList<String[]>(),
			posts = new ArrayList<String[]>(), images = new ArrayList<String[]>(), offers = new ArrayList<String[]>();
	private final Map<String, BufferedImage> imageFiles = new HashMap<String, BufferedImage>();
	private final Map<String, List<ChatMessage>> chat = new HashMap<String, List<ChatMessage>>();
	private final Random random = new Random(7);
	private final long loadTime = System.currentTimeMillis();
	private long lastMessageId = 0;
	private boolean upgraded, stateChanged;

	/** Starts a server on the data in stubs/data/ (relative to the working directory, the project root). */
	public static WikiServer start() throws IOException {
		return new WikiServer(new File("stubs/data"));
	}

	private WikiServer(File dir) throws IOException {
		http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		base = "http://127.0.0.1:" + http.getAddress().getPort();
		this.dir = dir;
		load();
		http.createContext("/", ex -> {
			try {
				handle(ex);
			} catch (Exception e) {
				send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
			}
		});
		http.setExecutor(executor);
		http.start();
	}

	/** Where the app posts its commands, e.g. http://127.0.0.1:PORT/wiki2. */
	public String serverUrl() { return base + "/wiki2"; }

	/** The OpenSearch API's address, e.g. http://127.0.0.1:PORT/w/api.php. */
	public String searchApiUrl() { return base + "/w/api.php"; }

	public void stop() {
		http.stop(0);
		executor.shutdownNow();
	}

	/** Sets the purchase; the next reply to one of STATE_READERS is a server message that reports it. */
	public synchronized void setPurchase(boolean upgraded) {
		stateChanged = this.upgraded != upgraded;
		this.upgraded = upgraded;
	}

	private void load() throws IOException {
		for (File f : dir.listFiles())
			if (f.getName().endsWith(".png")) imageFiles.put(f.getName(), ImageIO.read(f));
		for (String line : Files.readAllLines(new File(dir, "wiki.txt").toPath(), StandardCharsets.UTF_8)) {
			if (line.trim().length() == 0 || line.startsWith("#")) continue;
			String[] f = line.replace("{base}", base).split("\\|", -1);
			for (int i = 0; i < f.length; i++) f[i] = f[i].trim();
			if (f[0].equals("article")) {
				Article a = new Article();
				a.title = f[1];
				a.lat = f[2].length() > 0 ? Double.parseDouble(f[2]) : Double.NaN;
				a.lon = f[3].length() > 0 ? Double.parseDouble(f[3]) : Double.NaN;
				a.image = f[4];
				a.blocked = f[5].equals("1");
				a.summary = f[6];
				a.body = f[7];
				articles.add(a);
			} else if (f[0].equals("postcode")) {
				postcodes.put(postcodeKey(f[1]), new double[] { Double.parseDouble(f[2]), Double.parseDouble(f[3]) });
			} else {
				(f[0].equals("news") ? news : f[0].equals("video") ? videos : f[0].equals("post") ? posts : f[0].equals("offer") ? offers : images).add(f);
			}
		}
	}

	private synchronized void handle(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath(), type = "application/octet-stream";
		Map<String, String> p = params(ex);
		String command = path.equals("/wiki2") ? p.get("Command") : null;
		String q = p.containsKey("q") ? p.get("q").toLowerCase(Locale.ROOT) : "";
		int num = num(p.get("num"), Integer.MAX_VALUE);
		byte[] reply = null;
		if (command != null) commands.add(command);
		if (path.startsWith("/img/")) {
			type = "image/png";
			if (image(base + path) != null) reply = Files.readAllBytes(new File(dir, path.substring(5)).toPath());
		} else if (path.equals("/w/api.php")) {
			type = "text/xml; charset=utf-8";
			if ("opensearch".equals(p.get("action")) && "xml".equals(p.get("format")))
				reply = openSearch(p.containsKey("search") ? p.get("search") : "", num(p.get("limit"), 10)).getBytes(StandardCharsets.UTF_8);
		} else if (command == null) {
			reply = null; // no such page: 404
		} else if (stateChanged && STATE_READERS.contains(command)) {
			stateChanged = false;
			reply = message("Account", upgraded ? "Your upgrade is active." : "Your upgrade has ended.");
		} else switch (command) {
		case "Wikimobile_GetArticle":
			type = "text/html; charset=utf-8";
			reply = articlePage(p).getBytes(StandardCharsets.UTF_8);
			break;
		case "ScaleImage":
			type = "png".equals(p.get("if")) ? "image/png" : "image/jpeg";
			reply = scaleImage(p);
			break;
		case "Wiki2_OfferRedirect":
			Map<String, Integer> counts = "1".equals(p.get("t")) ? offerClicks : offerShows;
			counts.put(p.get("i"), counts.containsKey(p.get("i")) ? counts.get(p.get("i")) + 1 : 1);
			if (counts == offerClicks) type = "text/html; charset=utf-8"; // opened in the browser
			reply = counts == offerShows ? ok(out -> { }) : ("<html><body>Offer " + html(p.get("i")) + "</body></html>").getBytes(StandardCharsets.UTF_8);
			break;
		case "Wiki2_GetAppState": reply = appState(); break;
		case "Wiki2_GetPopularArticleList": reply = popular(num); break;
		case "Wiki2_GetRecentlyViewedArticleList": reply = recent(num); break;
		case "Wiki2_GetNearMeArticleList": reply = nearMe(p, num); break;
		case "Wiki2_GetNewsSearchResults": reply = news(q, num); break;
		case "Wiki2_GetGoogleImageURLs": reply = imageUrls(q, num); break;
		case "Wiki2_GetYouTubeSearchResults": reply = videos(q, num); break;
		case "Wiki2_GetTwitterSearchResults": reply = posts(q, num); break;
		case "Wiki2_GetChatMsgs": reply = chatMessages(p); break;
		case "Wiki2_SendChatMsg": reply = sendChat(p); break;
		case "Wiki2_SaveChatSettings": reply = saveChatSettings(p); break;
		case "Wiki2_Facebook": reply = facebook(p); break;
		case "ATTDirectBill": reply = directBill(p); break;
		}
		if (reply == null) send(ex, 404, "text/plain", new byte[0]);
		else send(ex, 200, type, reply);
	}

	/** The query string's values and, for a POST, the form body's (application/x-www-form-urlencoded). */
	private static Map<String, String> params(HttpExchange ex) throws IOException {
		Map<String, String> p = new HashMap<String, String>();
		String form = ex.getRequestURI().getRawQuery() == null ? "" : ex.getRequestURI().getRawQuery();
		if (ex.getRequestMethod().equals("POST")) {
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			InputStream in = ex.getRequestBody();
			byte[] buf = new byte[4096];
			for (int n; (n = in.read(buf)) != -1;) body.write(buf, 0, n);
			form += "&" + new String(body.toByteArray(), StandardCharsets.UTF_8);
		}
		for (String pair : form.split("&")) {
			if (pair.length() == 0) continue;
			int eq = pair.indexOf('=');
			p.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8"),
					eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
		}
		return p;
	}

	private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
		if (body.length > 0) ex.getResponseBody().write(body);
		ex.close();
	}

	private static int num(String value, int otherwise) {
		return value != null && value.matches("-?\\d{1,9}") ? Integer.parseInt(value) : otherwise;
	}

	private static String value(Map<String, String> p, String key) {
		return p.containsKey(key) ? p.get(key).trim() : "";
	}

	private static byte[] bytes(Body body) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bytes);
		body.write(out);
		out.flush();
		return bytes.toByteArray();
	}

	private static void utf(DataOutputStream out, String... values) throws IOException {
		for (String v : values) out.writeUTF(v);
	}

	/** Result byte 0, then the payload. */
	private static byte[] ok(Body payload) throws IOException {
		return bytes(out -> { out.writeByte(0); payload.write(out); });
	}

	/**
	 * A server message as wikiApplication.handleServerMessage reads it after the byte 9: UTF title, message,
	 * dialogAction ("": none), dialogUri; booleans isTrial, isUpgraded, isDisabled, isReadOnly, isSubscriber; int
	 * stateCode, priceCents; long server time. (Readers that take only one or two UTF strings read the title first.)
	 */
	private byte[] message(String title, String text) throws IOException {
		return bytes(out -> {
			out.writeByte(9);
			utf(out, title, text, "", "");
			for (boolean b : new boolean[] { false, upgraded, false, false, true }) out.writeBoolean(b);
			out.writeInt(0);
			out.writeInt(PRICE_CENTS);
			out.writeLong(System.currentTimeMillis());
		});
	}

	/** wiki_MainMenu at start: an empty server message (the account state), then count, each offer: int id, type; UTF label, message, positive and negative label. */
	private byte[] appState() throws IOException {
		ByteArrayOutputStream reply = new ByteArrayOutputStream();
		reply.write(message("", ""));
		reply.write(bytes(out -> {
			out.writeInt(offers.size());
			for (String[] f : offers) {
				out.writeInt(Integer.parseInt(f[1]));
				out.writeInt(Integer.parseInt(f[2]));
				utf(out, f[3], f[4], f[5], f[6]);
			}
		}));
		return reply.toByteArray();
	}

	/**
	 * Popular, Live feed, Near me: count, each article as model.ListItem.readFrom reads it: UTF name (title),
	 * summary, key (image URL); float scale (image width / height); int depth (0); boolean pinned (false); int
	 * priority (views); long timestamp (last viewed); double weight (distance in km, Near me). Then the server time.
	 */
	private byte[] articleList(List<Article> list, int num, double[] from) throws IOException {
		final List<Article> items = list.subList(0, Math.min(num, list.size()));
		return ok(out -> {
			out.writeInt(items.size());
			for (Article a : items) {
				utf(out, a.title, a.summary, a.image);
				BufferedImage image = image(a.image);
				out.writeFloat(image == null ? 0f : (float) image.getWidth() / image.getHeight());
				out.writeInt(0);
				out.writeBoolean(false);
				out.writeInt(a.views);
				out.writeLong(a.lastViewed);
				out.writeDouble(from == null ? 0 : km(from, a));
			}
			out.writeLong(System.currentTimeMillis());
		});
	}

	/** The viewed articles, most viewed first. Blocked articles are neither counted nor listed anywhere. */
	private byte[] popular(int num) throws IOException {
		List<Article> list = new ArrayList<Article>();
		for (Article a : articles) if (a.views > 0) list.add(a);
		Collections.sort(list, (a, b) -> b.views - a.views);
		return articleList(list, num, null);
	}

	/** Last viewed first: wiki_LiveFeed shows the last entry at once and feeds the others in from the end. */
	private byte[] recent(int num) throws IOException {
		List<Article> list = new ArrayList<Article>();
		for (Article a : articles) if (a.lastViewed > 0) list.add(a);
		Collections.sort(list, (a, b) -> Long.compare(b.lastViewed, a.lastViewed));
		return articleList(list, num, null);
	}

	/** Nearest first, from the postcode z when given, else from lat/lon; an unknown postcode gives a server message. */
	private byte[] nearMe(Map<String, String> p, int num) throws IOException {
		final double[] from;
		if (value(p, "z").length() > 0) {
			from = postcodes.get(postcodeKey(p.get("z")));
			if (from == null) return message("Near me", "The postcode " + value(p, "z") + " is not known.");
		} else {
			try {
				from = new double[] { Double.parseDouble(p.get("lat")), Double.parseDouble(p.get("lon")) };
			} catch (NullPointerException | NumberFormatException e) {
				return message("Near me", "No location or postcode was given.");
			}
		}
		List<Article> list = new ArrayList<Article>();
		for (Article a : articles) if (!a.blocked && !Double.isNaN(a.lat)) list.add(a);
		Collections.sort(list, (a, b) -> Double.compare(km(from, a), km(from, b)));
		return articleList(list, num, from);
	}

	private static String postcodeKey(String code) {
		return code.replace(" ", "").toUpperCase(Locale.ROOT);
	}

	/** Great-circle distance in km. */
	private static double km(double[] from, Article a) {
		double dLat = Math.toRadians(a.lat - from[0]), dLon = Math.toRadians(a.lon - from[1]);
		double h = Math.pow(Math.sin(dLat / 2), 2)
				+ Math.cos(Math.toRadians(from[0])) * Math.cos(Math.toRadians(a.lat)) * Math.pow(Math.sin(dLon / 2), 2);
		return 6371.0 * 2 * Math.asin(Math.sqrt(h));
	}

	/** The items one of whose given fields contains q (lower case), at most num. */
	private static List<String[]> matching(List<String[]> items, String q, int num, int... fields) {
		List<String[]> found = new ArrayList<String[]>();
		for (String[] f : items)
			for (int i : fields)
				if (found.size() < num && f[i].toLowerCase(Locale.ROOT).contains(q) && !found.contains(f)) found.add(f);
		return found;
	}

	private static long date(String day) {
		return LocalDate.parse(day).atStartOfDay(ZoneOffset.UTC).toInstant().toEpochMilli();
	}

	/**
	 * wiki_News: count, each as model.BlankRecord: UTF title (sort key: the headline), artist (the headline shown),
	 * album (the text under it), genre (the source), composer (""), label (the link), tag (the image URL); long id
	 * (the date). Then the server time.
	 */
	private byte[] news(String q, int num) throws IOException {
		final List<String[]> found = matching(news, q, num, 1, 6);
		return ok(out -> {
			out.writeInt(found.size());
			for (String[] f : found) {
				utf(out, f[1], f[1], f[6], f[2], "", f[4], f[5]);
				out.writeLong(date(f[3]));
			}
			out.writeLong(System.currentTimeMillis());
		});
	}

	/** wiki_GoogleImages: count, then per image UTF: its URL, a fallback URL (scaled by this server), the caption. */
	private byte[] imageUrls(String q, int num) throws IOException {
		final List<String[]> found = matching(images, q, num, 2);
		return ok(out -> {
			out.writeInt(found.size());
			for (String[] f : found)
				utf(out, f[1], serverUrl() + "?Command=ScaleImage&maxw=150&maxh=100&if=jpg&imgurl=" + URLEncoder.encode(f[1], "UTF-8"), f[2]);
		});
	}

	/**
	 * wiki_YouTubeVideos: count, each as model.Track: UTF title (key: the link),
	 * artist (row title), album (row subtitle: the description), genre (""), composer (the channel), label (the
	 * thumbnail URL), sourceUrl (the link); int trackNumber (seconds), playCount (views); double rating; long
	 * duration (views, shown as the play count), addedAt (unique id), startTime (upload date). Then the server time.
	 */
	private byte[] videos(String q, int num) throws IOException {
		final List<String[]> found = matching(videos, q, num, 1, 2);
		return ok(out -> {
			out.writeInt(found.size());
			for (String[] f : found) {
				utf(out, f[8], f[1], f[2], "", f[3], f[9], f[8]);
				out.writeInt(Integer.parseInt(f[4]));
				out.writeInt(Integer.parseInt(f[5]));
				out.writeDouble(Double.parseDouble(f[6]));
				out.writeLong(Long.parseLong(f[5]));
				out.writeLong(1000 + videos.indexOf(f));
				out.writeLong(date(f[7]));
			}
			out.writeLong(System.currentTimeMillis());
		});
	}

	/**
	 * wiki_TwitterTweets: count, each as model.SearchRecord: UTF title (the poster's
	 * name), searchText (the post), subject (the handle), category ("@handle", shown under the post), keywords (the
	 * profile image URL), note (the link in the text); long serial (posted at), queuedAt (unique id). Then the server time.
	 */
	private byte[] posts(String q, int num) throws IOException {
		final List<String[]> found = matching(posts, q, num, 2, 6);
		return ok(out -> {
			out.writeInt(found.size());
			for (String[] f : found) {
				utf(out, f[2], f[6], f[1], "@" + f[1], f[5], f[4]);
				out.writeLong(loadTime - Long.parseLong(f[3]) * 60000L);
				out.writeLong(2000 + posts.indexOf(f));
			}
			out.writeLong(System.currentTimeMillis());
		});
	}

	private String articleUrl(String title) throws UnsupportedEncodingException {
		return serverUrl() + "?Command=Wikimobile_GetArticle&ot=1&q=1&ti=" + URLEncoder.encode(title, "UTF-8");
	}

	private static String html(String text) {
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	/**
	 * The page wiki_ArticleBody loads (ti: a title, matched in its Simplified form as the wiki resolves script variants,
	 * or random=1). Its title carries the fields
	 * ArticleBodyWebViewClient.onPageFinished reads: title (underscored)|||verifyLevel|||isSearchResults|||namespace
	 * |||namespaceNumber|||blocked (1)|||x (the article's views, or the number of results)|||query. A title that
	 * names no article gives the search results: the articles whose text contains it.
	 */
	private String articlePage(Map<String, String> p) throws IOException {
		String query = value(p, "ti").replace('_', ' ');
		List<Article> found = new ArrayList<Article>();
		for (Article a : articles)
			if ("1".equals(p.get("random")) ? !a.blocked : a.title.equalsIgnoreCase(ZhConverterUtil.toSimple(query))) found.add(a);
		Article a = found.isEmpty() ? null : found.get(found.size() == 1 ? 0 : random.nextInt(found.size()));
		StringBuilder page = new StringBuilder("<html><head><meta charset=\"utf-8\"><title>");
		if (a == null) {
			for (Article o : articles)
				if (!o.blocked && (o.title + " " + o.summary + " " + o.body).toLowerCase(Locale.ROOT).contains(query.toLowerCase(Locale.ROOT))) found.add(o);
			page.append(html(query.replace(' ', '_'))).append("|||0|||true|||0|||0|||0|||").append(found.size()).append("|||").append(html(query))
					.append("</title></head><body><h1>Search results for ").append(html(query)).append("</h1>");
			if (found.isEmpty()) page.append("<p>No article contains ").append(html(query)).append(".</p>");
			for (Article o : found)
				page.append("<p><a href=\"").append(html(articleUrl(o.title))).append("\">").append(html(o.title)).append("</a><br>").append(html(o.summary)).append("</p>");
			return page.append("</body></html>").toString();
		}
		if (!a.blocked) {
			a.views++;
			a.lastViewed = System.currentTimeMillis();
		}
		page.append(html(a.title.replace(' ', '_'))).append("|||0|||false|||0|||0|||").append(a.blocked ? 1 : 0).append("|||").append(a.views)
				.append("|||").append(html(a.title)).append("</title></head><body><h1>").append(html(a.title)).append("</h1>");
		if (a.blocked) return page.append("<p>This article is blocked.</p></body></html>").toString();
		if (a.image.length() > 0) page.append("<img src=\"").append(html(a.image)).append("\" alt=\"\">");
		page.append("<p><b>").append(html(a.summary)).append("</b></p><p>");
		Matcher link = Pattern.compile("\\[\\[([^\\]]+)\\]\\]").matcher(a.body);
		int at = 0;
		for (; link.find(); at = link.end())
			page.append(html(a.body.substring(at, link.start()))).append("<a href=\"").append(html(articleUrl(link.group(1)))).append("\">")
					.append(html(link.group(1))).append("</a>");
		return page.append(html(a.body.substring(at))).append("</p></body></html>").toString();
	}

	/** The titles starting with the search text (blocked ones too: this is the wiki's API), in the XML search.OpenSearchHandler parses. */
	private String openSearch(String search, int limit) throws IOException {
		StringBuilder xml = new StringBuilder("<?xml version=\"1.0\"?><SearchSuggestion version=\"2.0\" xmlns=\"http://opensearch.org/searchsuggest2\">");
		xml.append("<Query xml:space=\"preserve\">").append(html(search)).append("</Query><Section>");
		int count = 0;
		for (Article a : articles) {
			if (count == limit || !a.title.toLowerCase(Locale.ROOT).startsWith(search.toLowerCase(Locale.ROOT))) continue;
			count++;
			xml.append("<Item><Text xml:space=\"preserve\">").append(html(a.title)).append("</Text><Description xml:space=\"preserve\">")
					.append(html(a.summary)).append("</Description><Url xml:space=\"preserve\">").append(html(articleUrl(a.title))).append("</Url>");
			BufferedImage image = image(a.image);
			if (image != null)
				xml.append("<Image source=\"").append(html(a.image)).append("\" width=\"").append(image.getWidth()).append("\" height=\"").append(image.getHeight()).append("\"/>");
			xml.append("</Item>");
		}
		return xml.append("</Section></SearchSuggestion>").toString();
	}

	/** The data image an image URL of this server names, or null. */
	private BufferedImage image(String url) {
		String prefix = base + "/img/";
		return url != null && url.startsWith(prefix) ? imageFiles.get(url.substring(prefix.length())) : null;
	}

	/** ScaleImage: the image at imgurl scaled to fit maxw x maxh, as JPEG (PNG when if=png); null when it is not this server's. */
	private byte[] scaleImage(Map<String, String> p) throws IOException {
		BufferedImage source = image(p.get("imgurl"));
		if (source == null) return null;
		double scale = Math.min(num(p.get("maxw"), source.getWidth()) / (double) source.getWidth(),
				num(p.get("maxh"), source.getHeight()) / (double) source.getHeight());
		int w = Math.max(1, (int) Math.round(source.getWidth() * scale)), h = Math.max(1, (int) Math.round(source.getHeight() * scale));
		BufferedImage scaled = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = scaled.createGraphics();
		g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
		g.drawImage(source, 0, 0, w, h, null);
		g.dispose();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(scaled, "png".equals(p.get("if")) ? "png" : "jpg", out);
		return out.toByteArray();
	}

	/**
	 * wiki_Chat: count, then the topic's messages after omid (the newest bs of them), each as model.SavedRecord: long id;
	 * UTF name (user id), path (name shown), description (profile message), url (picture), title (topic); int count
	 * (the user's messages in the topic); UTF genre (the message), thumbnailUrl (picture); int rating (0); long
	 * expiresAt (sent at). Then int: the topic's total.
	 */
	private byte[] chatMessages(Map<String, String> p) throws IOException {
		final List<ChatMessage> topic = topic(p.get("top"));
		long after = value(p, "omid").matches("-?\\d+") ? Long.parseLong(value(p, "omid")) : -99;
		List<ChatMessage> newer = new ArrayList<ChatMessage>();
		for (ChatMessage m : topic) if (m.id > after) newer.add(m);
		final List<ChatMessage> items = newer.subList(Math.max(0, newer.size() - num(p.get("bs"), 100)), newer.size());
		return ok(out -> {
			out.writeInt(items.size());
			for (ChatMessage m : items) {
				out.writeLong(m.id);
				utf(out, m.uid, m.name, m.profile, m.picture, m.topic);
				int count = 0;
				for (ChatMessage o : topic) if (o.uid.equals(m.uid)) count++;
				out.writeInt(count);
				utf(out, m.text, m.picture);
				out.writeInt(0);
				out.writeLong(m.time);
			}
			out.writeInt(topic.size());
		});
	}

	private List<ChatMessage> topic(String name) {
		String key = name == null ? "" : name;
		if (!chat.containsKey(key)) chat.put(key, new ArrayList<ChatMessage>());
		return chat.get(key);
	}

	/** Stores the message (uid, m; udis, upic, else the sender's saved settings) in its topic; the reply is the byte 0. */
	private byte[] sendChat(Map<String, String> p) throws IOException {
		if (value(p, "uid").length() == 0) return message("Chat", "A user name is needed.");
		if (value(p, "m").length() == 0) return message("Chat", "The message is empty.");
		Map<String, String> settings = chatSettings.containsKey(value(p, "sid")) ? chatSettings.get(value(p, "sid")) : new HashMap<String, String>();
		ChatMessage m = new ChatMessage();
		m.id = ++lastMessageId;
		m.time = System.currentTimeMillis();
		m.uid = value(p, "uid");
		m.name = value(p, "udis").length() > 0 ? value(p, "udis") : m.uid;
		m.profile = value(settings, "pmsg");
		m.picture = value(p, "upic").length() > 0 ? value(p, "upic") : value(settings, "upic");
		m.topic = p.containsKey("top") ? p.get("top") : "";
		m.text = value(p, "m");
		topic(p.get("top")).add(m);
		return ok(out -> { });
	}

	/** Checks as wiki_Chat_Preferences does (a name of 1-20 characters on one line, a profile of at most three lines) and that no other session uses the name. */
	private byte[] saveChatSettings(Map<String, String> p) throws IOException {
		String uid = value(p, "uid"), sid = value(p, "sid");
		if (uid.length() == 0) return message("A user name is needed.", "Choose a user name for the chat.");
		if (uid.contains("\n") || uid.length() > 20) return message("The user name is not valid.", "Use at most 20 characters on one line.");
		if (value(p, "pmsg").split("\\n").length > 3) return message("The profile message is too long.", "Use at most three lines.");
		for (Map.Entry<String, Map<String, String>> e : chatSettings.entrySet())
			if (!e.getKey().equals(sid) && value(e.getValue(), "uid").equalsIgnoreCase(uid))
				return message("The user name is taken.", "Someone else in the chat uses " + uid + ".");
		chatSettings.put(sid, new HashMap<String, String>(p));
		return ok(out -> { });
	}

	/** FacebookManager.onComplete: a code byte (0 done, 21 rate limited, other: signed out) and a UTF message. */
	private byte[] facebook(Map<String, String> p) throws IOException {
		String uid = value(p, "fb_uid");
		if (uid.length() == 0 || uid.equals("null") || value(p, "fb_at").length() == 0)
			return bytes(out -> { out.writeByte(1); out.writeUTF("Not signed in."); });
		int shares = 0;
		for (Map<String, String> s : facebookShares) if (value(s, "fb_uid").equals(uid)) shares++;
		if (shares >= FACEBOOK_SHARES_PER_USER) return bytes(out -> { out.writeByte(21); out.writeUTF("Too many posts; post through the dialog."); });
		facebookShares.add(new HashMap<String, String>(p));
		final String done = "3".equals(p.get("fb_action")) ? "Image saved." : "Shared.";
		return bytes(out -> { out.writeByte(0); out.writeUTF(done); });
	}

	/** ATTDirectBill (buyType MRC: upgrade, CANCEL: downgrade). Nothing is billed: the reply is a server message with the state. */
	private byte[] directBill(Map<String, String> p) throws IOException {
		if (value(p, "a").length() == 0 || value(p, "a").equals("null")) return message("Upgrade", "No carrier account was given.");
		if ("CANCEL".equals(p.get("buyType"))) {
			if (!upgraded) return message("Upgrade", "There is no upgrade to cancel.");
			upgraded = false;
			return message("Upgrade", "Your upgrade has been cancelled.");
		}
		if (upgraded) return message("Upgrade", "Your upgrade is already active.");
		if (num(p.get("price"), -1) != PRICE_CENTS) return message("Upgrade", "The price has changed; please try again.");
		return message("Upgrade", "The carrier did not confirm the purchase. You were not charged.");
	}
}
