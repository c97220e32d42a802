/*
 * Stand-in for the schedule image server the app downloads its PNGs from
 * (http://www.novasoftware.se/ImgGen/schedulegenerator.aspx), which can't be reached here.
 * It answers the same query with a PNG of the requested width x height showing the school, the id,
 * the period or week and the day as text; an empty schoolid (before "/sv-se") or id gives 400 and
 * any other path 404. Requests may come in proxy form (absolute URI) or ordinary form.
 *
 * Start: java -cp CLASSES imagegen.ScheduleImageServer PORT
 * and run the app's JVM with -Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=PORT.
 * In tests: HttpServer s = ScheduleImageServer.start(0); use s.getAddress().getPort(); s.stop(0).
 */
package imagegen;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.StringJoiner;
import javax.imageio.ImageIO;

public final class ScheduleImageServer {
	private static final String PATH = "/ImgGen/schedulegenerator.aspx";
	private static final String[] DAYS = { "Monday", "Tuesday", "Wednesday", "Thursday", "Friday", "Saturday", "Sunday" };

	public static void main(String[] args) throws IOException {
		System.setProperty("java.awt.headless", "true");
		HttpServer server = start(Integer.parseInt(args[0]));
		System.out.println("ScheduleImageServer listening on port " + server.getAddress().getPort());
	}

	/** Starts the server on the given port (0 = any free port) and returns it running. */
	public static HttpServer start(int port) throws IOException {
		System.getProperties().putIfAbsent("java.awt.headless", "true");
		HttpServer server = HttpServer.create(new InetSocketAddress(port), 0);
		server.createContext("/", ScheduleImageServer::handle);
		server.start();
		return server;
	}

	private static void handle(HttpExchange exchange) throws IOException {
		try (exchange) {
			// getPath() is the same for "GET http://host/ImgGen/..." (proxy form) and "GET /ImgGen/..."
			if (!PATH.equalsIgnoreCase(exchange.getRequestURI().getPath())) {
				send(exchange, 404, "text/plain", "Not found".getBytes(StandardCharsets.UTF_8));
				return;
			}
			Map<String, String> q = new HashMap<>();
			String raw = exchange.getRequestURI().getRawQuery();
			for (String pair : (raw == null ? "" : raw).split("&")) {
				String[] kv = pair.split("=", 2);
				q.putIfAbsent(URLDecoder.decode(kv[0], StandardCharsets.UTF_8),
						kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
			}
			String school = q.getOrDefault("schoolid", "").split("/", -1)[0].trim();
			String id = q.getOrDefault("id", "").trim();
			if (school.isEmpty() || id.isEmpty()) {
				send(exchange, 400, "text/plain", "schoolid and id are required".getBytes(StandardCharsets.UTF_8));
				return;
			}
			String week = q.getOrDefault("week", "").trim();
			String period = q.getOrDefault("period", "").trim();
			String[] lines = { "School: " + school, "Id: " + id,
					week.isEmpty() ? "Period: " + (period.isEmpty() ? "(none)" : period) : "Week: " + week,
					"Day: " + dayName(number(q.get("day"), 0, 127)) };
			int width = number(q.get("width"), 300, 4096), height = number(q.get("height"), 600, 4096);
			send(exchange, 200, "image/png", render(width, height, lines));
		}
	}

	/** Parses value, or gives fallback when it is missing, not a number or outside 1..max. */
	private static int number(String value, int fallback, int max) {
		try {
			int n = Integer.parseInt(value.trim());
			return n > 0 && n <= max ? n : fallback;
		} catch (RuntimeException e) {
			return fallback;
		}
	}

	/** Day bitmask: 0 = whole week, 1 = Monday, 2 = Tuesday, 4 = Wednesday ... 64 = Sunday. */
	private static String dayName(int mask) {
		StringJoiner days = new StringJoiner(", ").setEmptyValue("whole week");
		for (int i = 0; i < DAYS.length; i++) {
			if ((mask & (1 << i)) != 0) {
				days.add(DAYS[i]);
			}
		}
		return days.toString();
	}

	private static byte[] render(int width, int height, String[] lines) throws IOException {
		BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = image.createGraphics();
		g.setColor(Color.WHITE);
		g.fillRect(0, 0, width, height);
		g.setColor(Color.BLACK);
		g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
		// Logical "SansSerif" is DejaVu Sans here. Measure at 100 pt, then scale so the widest line
		// takes at most 90% of the width and all lines fit the height.
		g.setFont(new Font(Font.SANS_SERIF, Font.PLAIN, 100));
		int widest = Arrays.stream(lines).mapToInt(g.getFontMetrics()::stringWidth).max().orElse(1);
		int fontSize = Math.max(8, Math.min(height / (lines.length * 2), width * 90 / widest));
		g.setFont(g.getFont().deriveFont((float) fontSize));
		widest = Arrays.stream(lines).mapToInt(g.getFontMetrics()::stringWidth).max().orElse(0);
		int lineHeight = g.getFontMetrics().getHeight();
		int y = Math.max(0, (height - lineHeight * lines.length) / 2) + g.getFontMetrics().getAscent();
		for (String line : lines) {
			g.drawString(line, Math.max(2, (width - widest) / 2), y);
			y += lineHeight;
		}
		g.dispose();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(image, "png", out);
		return out.toByteArray();
	}

	private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(status, body.length);
		exchange.getResponseBody().write(body);
	}
}
