// Stand-in for the app's backend server, which can't be had here: the files it serves (lesson
// videos, update APKs, banner/course/head images and uploaded head photos), made by the server.
package studyserver;

import java.awt.Color;
import java.awt.GradientPaint;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;

/** Files by kind and name: "img/banner_1.png", "video/v101.mp4", "app/study_1.0.0.apk", "photo/u1_1.jpg". */
class StudyFiles {

	static class Item {
		final byte[] data;
		final String type;

		Item(byte[] data, String type) {
			this.data = data;
			this.type = type;
		}
	}

	private final Map<String, Item> files = new HashMap<>();

	synchronized Item get(String path) {
		return files.get(path);
	}

	synchronized void put(String path, byte[] data, String type) {
		files.put(path, new Item(data, type));
	}

	synchronized boolean has(String path) {
		return files.containsKey(path);
	}

	/** A small PNG, its colours taken from the name: wide for banners, square otherwise. */
	void addImage(String name) {
		String path = "img/" + name + ".png";
		if (has(path)) {
			return;
		}
		boolean wide = name.startsWith("banner");
		int w = wide ? 480 : 120;
		int h = wide ? 200 : 120;
		int hash = name.hashCode();
		Color c1 = Color.getHSBColor((hash & 0xff) / 255f, 0.55f, 0.9f);
		Color c2 = Color.getHSBColor(((hash >> 8) & 0xff) / 255f, 0.6f, 0.6f);
		BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = img.createGraphics();
		g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		g.setPaint(new GradientPaint(0, 0, c1, w, h, c2));
		g.fillRect(0, 0, w, h);
		g.setColor(new Color(255, 255, 255, 160));
		int d = Math.min(w, h) / 2;
		g.fillOval((w - d) / 2, (h - d) / 2, d, d);
		g.dispose();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try {
			ImageIO.write(img, "png", out);
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
		put(path, out.toByteArray(), "image/png");
	}

	/** Bytes of a lesson video: the same for the same id and length at every start. */
	void addVideo(String videoId, int seconds) {
		int size = 200 * 1024 + seconds * 1024;
		byte[] data = new byte[size];
		new Random(videoId.hashCode() * 31L + seconds).nextBytes(data);
		byte[] head = { 0, 0, 0, 0x18, 'f', 't', 'y', 'p', 'm', 'p', '4', '2', 0, 0, 0, 0, 'm', 'p', '4', '2', 'i', 's', 'o', 'm' };
		System.arraycopy(head, 0, data, 0, head.length);
		put("video/" + videoId + ".mp4", data, "video/mp4");
	}

	/** An update package for a version: a zip whose entries and times are fixed. */
	void addApk(String fileName, String appVer) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try (ZipOutputStream zip = new ZipOutputStream(out)) {
			ZipEntry e = new ZipEntry("assets/version.txt");
			e.setTime(0L);
			zip.putNextEntry(e);
			zip.write(("com.talmeren.study " + appVer + "\n").getBytes(StandardCharsets.UTF_8));
			zip.closeEntry();
			byte[] filler = new byte[64 * 1024];
			new Random(appVer.hashCode()).nextBytes(filler);
			ZipEntry f = new ZipEntry("classes.dex");
			f.setTime(0L);
			zip.putNextEntry(f);
			zip.write(filler);
			zip.closeEntry();
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
		put("app/" + fileName, out.toByteArray(), "application/vnd.android.package-archive");
	}

	static String imageType(byte[] data) {
		if (data.length > 3 && (data[0] & 0xff) == 0x89 && data[1] == 'P' && data[2] == 'N' && data[3] == 'G') {
			return "image/png";
		}
		return "image/jpeg";
	}
}
