package com.talmeren.study.notes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.talmeren.study.R;
import com.talmeren.study.StudyTestCase;
import com.talmeren.study.common.picture.PhotoView;
import com.talmeren.study.ui.personal.picture.AlbumAct;
import com.talmeren.study.ui.personal.picture.GalleryAct;
import com.talmeren.study.ui.personal.picture.ImageFileAct;
import com.talmeren.study.ui.personal.picture.PhotoAct;
import com.talmeren.study.ui.personal.picture.ShowAllPhotoAct;
import com.talmeren.study.utils.picture.AlbumHelper;
import com.talmeren.study.utils.picture.ImageItem;
import com.talmeren.study.utils.picture.PublicWay;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.Serializable;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.imageio.ImageIO;

/** The album picker over the device's images, and the viewer of a discussion's pictures. */
public class PicturesTest extends StudyTestCase {

	/**
	 * Stands in for the device's media provider (authority "media"): the images table with the
	 * columns a device fills in, queried and inserted through the ContentResolver.
	 */
	public static class DeviceMedia extends ContentProvider {
		/**
		 * In-memory SQLite database made in onCreate; it belongs to this provider instance, and
		 * freshStart builds a new provider for every test, so each test begins with an empty
		 * images table.
		 */
		private SQLiteDatabase db;

		@Override
		public boolean onCreate() {
			db = SQLiteDatabase.create(null);
			// The column names match the MediaStore.Images.Media constants that addPicture fills
			// in; _id is INTEGER PRIMARY KEY, so SQLite assigns it and insert returns it.
			db.execSQL("CREATE TABLE images (_id INTEGER PRIMARY KEY, _data TEXT, bucket_id TEXT,"
					+ " bucket_display_name TEXT, date_modified INTEGER)");
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
			// The uri is ignored, so any URI under the authority reads this one table; projection,
			// selection and sort order go straight to SQLite, and a projected column missing from
			// the table would make the query throw.
			return db.query("images", projection, selection, args, null, null, sortOrder);
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			// db.insert answers the new row id, or -1 on failure, and that number is appended to
			// the caller's URI, e.g. the first picture becomes the content URI followed by /1.
			return ContentUris.withAppendedId(uri, db.insert("images", null, values));
		}

		@Override
		public String getType(Uri uri) {
			// Every row reports PNG, which matches what addPicture always writes.
			return "image/png";
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			// Delete and update change nothing and report zero affected rows; the tests only
			// insert and query.
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	/** Writes a picture into a folder of the device's storage and enters it in the MediaStore. */
	private static String addPicture(String folder, String name, long modified) throws Exception {
		// Each folder name becomes a subfolder of public DCIM and also the picture's bucket, so
		// pictures given the same folder are grouped together.
		File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), folder);
		// The result of mkdirs is ignored: it is false when the folder already exists, which
		// happens for the second picture put in the same folder.
		dir.mkdirs();
		File file = new File(dir, name);
		// A 64×48 RGB image is written as a real PNG, so the file can be decoded; its pixels are
		// never checked.
		ImageIO.write(new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB), "png", file);
		ContentValues v = new ContentValues();
		v.put(MediaStore.Images.Media.DATA, file.getAbsolutePath());
		// The bucket id is the decimal hashCode of the folder's lower-cased absolute path, so
		// a.png and b.png in Camera share one id and Screenshots gets another.
		v.put(MediaStore.Images.Media.BUCKET_ID, String.valueOf(dir.getAbsolutePath().toLowerCase().hashCode()));
		v.put(MediaStore.Images.Media.BUCKET_DISPLAY_NAME, folder);
		// The modified time is the value the tests use to fix the order, e.g. 3000 makes b.png
		// newer than a.png at 1000.
		v.put(MediaStore.Images.Media.DATE_MODIFIED, modified);
		// EXTERNAL_CONTENT_URI has the "media" authority, so this insert reaches DeviceMedia; it
		// therefore needs freshStart to have registered the provider first.
		app().getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, v);
		// The absolute path is what ImageItem.getImagePath reports for a selected picture, so
		// tests compare selections as lists of these strings.
		return file.getAbsolutePath();
	}

	/** A new start of the app: no picker opened yet, nothing selected. */
	@Before
	public void freshStart() throws Exception {
		// AlbumHelper keeps a static field named instance; setting it to null through reflection
		// keeps a helper built in an earlier test from carrying over into this one.
		Field helper = AlbumHelper.class.getDeclaredField("instance");
		helper.setAccessible(true);
		helper.set(null, null);
		// tempSelectBitmap is static and shared by all the picture screens, so it must start
		// empty, or earlier selections would count toward the limit.
		PublicWay.tempSelectBitmap.clear();
		Robolectric.setupContentProvider(DeviceMedia.class, "media");
	}

	private static void idle() {
		// Runs the tasks posted to the main looper, so work triggered by a click is finished
		// before the next assert.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Taps the select toggle of a grid cell. */
	private static void toggle(GridView grid, int position) {
		// The cell is built fresh from the adapter, so it exists whether or not the grid has laid
		// out that position yet.
		View cell = grid.getAdapter().getView(position, null, grid);
		cell.findViewById(R.id.album_grid_item_btn_toggle).performClick();
		idle();
	}

	private static List<String> selected() {
		List<String> paths = new ArrayList<>();
		// The paths come out in the list's own order, which is the order in which pictures were
		// toggled on.
		for (ImageItem i : PublicWay.tempSelectBitmap) {
			paths.add(i.getImagePath());
		}
		return paths;
	}

	@Test
	public void albumSelectsPreviewsAndSends() throws Exception {
		String a = addPicture("Camera", "a.png", 1000);
		String b = addPicture("Camera", "b.png", 3000);
		addPicture("Screenshots", "c.png", 2000);
		AlbumAct album = launch(AlbumAct.class, new Intent()).get();
		GridView grid = (GridView) album.findViewById(R.id.all_bum_GridView);
		// All three pictures from both folders appear in the one grid.
		assertEquals(3, grid.getAdapter().getCount());
		TextView num = (TextView) album.findViewById(R.id.all_bum_tv_photoNum);
		// The count label stays hidden while nothing is selected.
		assertEquals(View.GONE, num.getVisibility());

		// the folders' images in a row: Camera (newest first), then Screenshots
		toggle(grid, 0);
		// Positions 0 and 1 are Camera's b (3000) and then a (1000); Screenshots' c sits at
		// position 2 even though its 2000 falls between them, so the selection reads b, a.
		toggle(grid, 1);
		assertEquals(Arrays.asList(b, a), selected());
		// The label shows the size of the selection, 2, and becomes visible once something is
		// selected.
		assertEquals("2", num.getText().toString());
		assertEquals(View.VISIBLE, num.getVisibility());

		// a cell opens the gallery on that image among all of them
		grid.performItemClick(null, 2, 2);
		// A click on position 2 opens GalleryAct on all images; nextStarted hands back the intent
		// so the test can launch it.
		Intent cell = nextStarted(album);
		assertEquals(GalleryAct.class.getName(), cell.getComponent().getClassName());
		GalleryAct gallery = launch(GalleryAct.class, cell).get();
		// The title is position + 1 over the total: position 2 of 3 images gives "3/3".
		assertEquals("3/3", ((TextView) gallery.findViewById(R.id.gallety_act_title_tv_name)).getText().toString());
		// The left title button finishes the gallery without touching the selection.
		tap(gallery, R.id.gallety_act_title_btn_left);
		assertTrue(gallery.isFinishing());

		// the preview pages through the selection
		tap(album, R.id.all_bum_btn_look);
		// The look button opens the gallery on the selection only, two pages starting at "1/2".
		GalleryAct preview = launch(GalleryAct.class, nextStarted(album)).get();
		ViewPager pager = (ViewPager) preview.findViewById(R.id.gallery_act_HackyViewPager);
		assertEquals(2, pager.getAdapter().getCount());
		assertEquals("1/2", ((TextView) preview.findViewById(R.id.gallety_act_title_tv_name)).getText().toString());
		tap(preview, R.id.gallety_act_title_btn_left);

		// Sending finishes the album with RESULT_OK; the selection stays in PublicWay's list for
		// the caller, still in the order b, a.
		tap(album, R.id.all_bum_btn_send);
		assertTrue(album.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(album).getResultCode());
		assertEquals(Arrays.asList(b, a), selected());
	}

	@Test
	public void galleryOpenedWithNothingSelectedSendsWhatIsSelectedThere() throws Exception {
		String a = addPicture("Camera", "a.png", 1000);
		AlbumAct album = launch(AlbumAct.class, new Intent()).get();
		((GridView) album.findViewById(R.id.all_bum_GridView)).performItemClick(null, 0, 0);
		GalleryAct gallery = launch(GalleryAct.class, nextStarted(album)).get();
		// With nothing selected beforehand, the gallery's right title button selects the image on
		// show, so the selection becomes just a.
		tap(gallery, R.id.gallety_act_title_btn_right);
		assertEquals(Arrays.asList(a), selected());
		// a finger on the send button
		View send = gallery.findViewById(R.id.gallety_act_bottom_btn_send);
		// The send button is driven by a real touch pair, down at time 0 and up at 50 ms at point
		// (1,1), rather than by performClick.
		send.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
		send.dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_UP, 1, 1, 0));
		idle();
		assertTrue(gallery.isFinishing());
		// Sending from the gallery also finishes the album that opened it.
		assertTrue(album.isFinishing());
	}

	@Test
	public void albumTakesNoMoreThanNum() throws Exception {
		// The loop runs while i ≤ num, so it adds num + 1 pictures; their dates fall as i rises,
		// so grid position i holds pi.
		for (int i = 0; i <= PublicWay.num; i++) {
			addPicture("Camera", "p" + i + ".png", 1000 - i);
		}
		AlbumAct album = launch(AlbumAct.class, new Intent()).get();
		GridView grid = (GridView) album.findViewById(R.id.all_bum_GridView);
		for (int i = 0; i < PublicWay.num; i++) {
			toggle(grid, i);
		}
		// The (num + 1)th toggle is refused with the limit toast, and it leaves the selection at
		// exactly num paths.
		toggle(grid, PublicWay.num);
		assertEquals("图片最多选择" + PublicWay.num + "张", lastToast());
		assertEquals(PublicWay.num, selected().size());
		assertFalse(selected().contains(((ImageItem) grid.getItemAtPosition(PublicWay.num)).getImagePath()));
		// at the limit a selected image can still be dropped
		toggle(grid, 0);
		// At the limit, toggling an already selected cell still removes it, leaving num − 1.
		assertEquals(PublicWay.num - 1, selected().size());
		assertFalse(selected().contains(((ImageItem) grid.getItemAtPosition(0)).getImagePath()));
	}

	@Test
	public void foldersShowTheirImagesAndSendTheSelection() throws Exception {
		String a = addPicture("Camera", "a.png", 1000);
		addPicture("Screenshots", "c.png", 2000);
		AlbumAct album = launch(AlbumAct.class, new Intent()).get();

		// back on the album opens the folders
		tap(album, R.id.base_title_btn_left);
		// Back on the album finishes it and starts ImageFileAct, the folder list.
		assertTrue(album.isFinishing());
		Intent folders = nextStarted(album);
		assertEquals(ImageFileAct.class.getName(), folders.getComponent().getClassName());
		ImageFileAct files = launch(ImageFileAct.class, folders).get();
		GridView grid = (GridView) files.findViewById(R.id.all_bum_GridView);
		// One entry per bucket: two folders for the two distinct bucket ids.
		assertEquals(2, grid.getAdapter().getCount());
		// Camera is drawn at position 1; its name and count (1) are read from the freshly built
		// cell.
		View camera = grid.getAdapter().getView(1, null, grid);
		assertEquals("Camera", ((TextView) camera.findViewById(R.id.floder_grid_item_tv_name)).getText().toString());
		assertEquals("1", ((TextView) camera.findViewById(R.id.floder_grid_item_tv_num)).getText().toString());
		// Clicking the folder's image starts ShowAllPhotoAct, titled with the folder name and
		// showing only that folder's pictures.
		camera.findViewById(R.id.floder_grid_item_iv_image).performClick();
		Intent folder = nextStarted(files);
		assertEquals(ShowAllPhotoAct.class.getName(), folder.getComponent().getClassName());

		ShowAllPhotoAct photos = launch(ShowAllPhotoAct.class, folder).get();
		assertEquals("Camera", ((TextView) photos.findViewById(R.id.base_title_tv_name)).getText().toString());
		GridView photoGrid = (GridView) photos.findViewById(R.id.all_bum_GridView);
		assertEquals(1, photoGrid.getAdapter().getCount());
		toggle(photoGrid, 0);
		tap(photos, R.id.all_bum_btn_send);
		idle();
		// Sending from the folder view finishes both it and the folder list, and leaves a as the
		// only selected picture.
		assertTrue(photos.isFinishing());
		assertTrue(files.isFinishing());
		assertEquals(Arrays.asList(a), selected());
	}

	@Test
	public void photoViewerPagesTheServersImages() throws Exception {
		String base = server.baseUrl() + "/files/img/";
		// The three image URLs are joined by commas into one string; pos 1 makes the viewer open
		// on the second one, shown as "2/3".
		String pictures = base + "poster_c1.png," + base + "poster_c2.png," + base + "poster_c3.png";
		Intent intent = new Intent(app(), PhotoAct.class);
		// Casting to Serializable selects the putExtra(String, Serializable) overload, so the
		// string is stored as a Serializable extra rather than as a String extra.
		intent.putExtra("intentTag", (Serializable) pictures);
		intent.putExtra("pos", 1);
		PhotoAct act = launch(PhotoAct.class, intent).get();
		final ViewPager pager = (ViewPager) act.findViewById(R.id.photo_HackyViewPager);
		TextView num = (TextView) act.findViewById(R.id.photo_tv_num);
		assertEquals("2/3", num.getText().toString());
		assertEquals(1, pager.getCurrentItem());
		// Waits until every page holds a BitmapDrawable whose bitmap is 120 pixels wide.
		waitFor("the pictures from the server", () -> {
			// With the current item at 1 and ViewPager's default offscreen limit of 1, pages 0 to
			// 2 should all be attached, so fewer than three children means they are not built yet.
			if (pager.getChildCount() < 3) {
				return false;
			}
			for (int i = 0; i < pager.getChildCount(); i++) {
				PhotoView page = (PhotoView) pager.getChildAt(i);
				if (!(page.getDrawable() instanceof BitmapDrawable)) {
					return false;
				}
				Bitmap bm = ((BitmapDrawable) page.getDrawable()).getBitmap();
				if (bm.getWidth() != 120) {
					return false;
				}
			}
			return true;
		});
		// Moving to the last page updates the counter to "3/3" once the looper has run.
		pager.setCurrentItem(2);
		idle();
		assertEquals("3/3", num.getText().toString());
	}
}
