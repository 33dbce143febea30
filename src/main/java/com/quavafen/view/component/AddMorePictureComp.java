/*
 * A grid of picture thumbnails that either edits a list of image paths, with a leading add tile
 * that opens the image chooser, or previews a fixed list. setActivityForDefaultAdd or loadPhotos
 * must run first, since they create the PictureAdapter that the other public methods read through
 * the adapter field. Tapping a thumbnail starts CompFullScreenViewActivity with request code 105.
 * The host activity passes results back through onActivityResult, which replaces or removes paths
 * and re-sets the adapter. onMeasure grows the height to fit every row when the parent leaves the
 * height unspecified.
 */
package com.quavafen.view.component;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Adapter;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import com.gardetor.xiongxionghua.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.download.ImageDownloader;
import com.quavafen.gallery.CompFullScreenViewActivity;
import com.quavafen.imagechoose.ImageChooseUtils;
import com.quavafen.res.AppUtils;

import java.lang.reflect.Field;
import java.util.ArrayList;

public class AddMorePictureComp extends GridView {
	private PictureAdapter adapter;
	private static final String photoListKey = "adapter_cur_photo_list";
	public static final String deleteIconPathsKey = "deleteIconPaths";
	/**
	 * The default of Integer.MAX_VALUE means the add tile is shown in edit mode however many paths
	 * there are.
	 */
	private int maxCount = Integer.MAX_VALUE;
	/**
	 * Starts at 0, the same default onActivityResult uses when reading key_edit_type; openPicker
	 * hands it to the chooser.
	 */
	private int editType;
	private Activity activity;

	public AddMorePictureComp(Context context) {
		this(context, null);
	}

	public AddMorePictureComp(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public AddMorePictureComp(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		int heightSpecMode = MeasureSpec.getMode(heightMeasureSpec);
		Adapter gridAdapter = getAdapter();
		// Only an unspecified height is expanded; exact and at-most modes keep the size GridView
		// measured.
		if (heightSpecMode == MeasureSpec.UNSPECIFIED && gridAdapter != null) {
			int columns = getNumColumns();
			if (columns == 0) {
				return;
			}
			int count = gridAdapter.getCount();
			if (count == 0) {
				return;
			}
			// The row count is count divided by columns, rounded up, e.g. 7 items in 3 columns
			// give 3 rows.
			int size = count % columns == 0 ? count / columns
					: (count / columns + 1);
			// This treats the measured height, less padding and both fading edges, as the height
			// of a single row.
			int rowSize = (getMeasuredHeight() - (getPaddingTop()
					+ getPaddingBottom() + getVerticalFadingEdgeLength() * 2));
			// E.g. row 100, 3 rows, padding 10 and 10, spacing 8, no fading edge: 300 + 20 + 16 =
			// 336.
			int height = rowSize * size
					+ (getPaddingTop() + getPaddingBottom());
			height += getVerticalSpacing() * (size - 1);
			height += getVerticalFadingEdgeLength() * 2;
			setMeasuredDimension(getMeasuredWidth(), height);
		}
	}

	/**
	 * Sets up edit mode with an empty path list and the add tile.
	 */
	public void setActivityForDefaultAdd(Activity act) {
		activity = act;
		initDefaultAdapter(activity);
	}

	/**
	 * Load the Picture from the ArrayList<String> paths
	 * 
	 * @param act
	 * @param paths
	 */
	public void loadPhotos(Activity act, ArrayList<String> paths) {
		activity = act;
		// On null or empty input the current adapter, if any, is left as it is; only the activity
		// is updated.
		if (null == paths || paths.isEmpty()) {
			return;
		}

		// A fresh adapter in preview mode: no add tile, and clicks open the full-screen view with
		// the delete button hidden.
		adapter = new PictureAdapter(activity);
		adapter.resetPaths(false, paths);
		adapter.notifyDataSetChanged();

		setAdapter(adapter);
	}

	public void setMaxCount(int max) {
		maxCount = max;
	}

	public void setEditType(int type) {
		editType = type;
	}

	private void initDefaultAdapter(Context context) {
		adapter = new PictureAdapter(context);
		adapter.resetPaths(true, null);
		setAdapter(adapter);
		adapter.notifyDataSetChanged();
	}

	public void saveState(Bundle bundle) {
		// Dereferences adapter, so this only works after one of the two setup methods has run.
		bundle.putStringArrayList(photoListKey, adapter.paths);
	}

	public void restoreState(Bundle bundle) {
		if (bundle != null) {
			// Replaces the adapter's list with the saved one; a missing key yields null, which is
			// turned into an empty list below.
			adapter.paths = bundle.getStringArrayList(photoListKey);
		}

		if (adapter.paths == null) {
			adapter.paths = new ArrayList<String>();
		}
	}

	public void onActivityResult(int requestCode, Intent data) {
		if (requestCode == 103) {
			int curType = data.getIntExtra("key_edit_type", 0);
			// A result whose edit type differs from this component's editType is ignored, so only
			// the matching component takes the returned paths.
			if (curType == editType) {
				ArrayList<String> paths = data
						.getStringArrayListExtra("key_select_image_paths");
				// The returned list replaces the current paths rather than adding to them.
				adapter.clearPaths();
				adapter.addPaths(paths);
			}
		} else if (requestCode == 105) {
			// Each listed path is removed by equality, one occurrence per entry.
			ArrayList<String> deleteIconPaths = data.getExtras()
					.getStringArrayList(deleteIconPathsKey);
			adapter.removePaths(deleteIconPaths);
		}
		// Runs for every request code and re-sets the adapter so the grid rebuilds its views.
		setAdapter(adapter);
	}

	public String[] getIconPath() {
		// Returns null, not an empty array, when there are no paths.
		String[] fileList = null;
		if (adapter.getPaths().size() > 0) {
			int len = adapter.getPaths().size();
			fileList = adapter.getPaths().toArray(new String[len]);
		}
		return fileList;
	}

	public ArrayList<String> getIconPathList() {
		return adapter != null ? adapter.getPaths() : null;
	}

	public void clearIcons() {
		if (adapter != null) {
			// Works on the adapter's own list, so a list obtained from getIconPathList sees the
			// change too.
			ArrayList<String> paths = adapter.getPaths();
			if (paths != null) {
				paths.clear();
				adapter.notifyDataSetChanged();
			}
		}
	}

	public void addIcons(ArrayList<String> paths) {
		if (adapter != null) {
			ArrayList<String> oldPaths = adapter.getPaths();
			if (oldPaths != null) {
				oldPaths.addAll(paths);
				adapter.notifyDataSetChanged();
			}
		}
	}

	@SuppressLint("NewApi")
	@Override
	public int getColumnWidth() {
		int rt = 0;
		// From JELLY_BEAN on, the public getter is used; below that, the private GridView field is
		// read by reflection, and a missing field becomes a RuntimeException.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			rt = super.getColumnWidth();
		} else {
			Field field;
			try {
				field = GridView.class.getDeclaredField("mColumnWidth");
				field.setAccessible(true);
				rt = (Integer) field.get(this);
				field.setAccessible(false);
			} catch (NoSuchFieldException e) {
				throw new RuntimeException(e);
			} catch (IllegalAccessException e) {
				throw new RuntimeException(e);
			}
		}
		return rt;
	}

	@SuppressLint("NewApi")
	@Override
	public int getVerticalSpacing() {
		int rt = 0;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			rt = super.getVerticalSpacing();
		} else {
			Field field;
			Integer hackGet;
			try {
				field = GridView.class.getDeclaredField("mVerticalSpacing");
				field.setAccessible(true);
				hackGet = (Integer) field.get(this);
				field.setAccessible(false);
			} catch (Exception e) {
				// ignore exception
				hackGet = null;
			}
			// Unlike getColumnWidth, any reflection failure falls back to a spacing of 0.
			rt = null == hackGet ? 0 : hackGet.intValue();
		}
		return rt;
	}

	private class PictureAdapter extends BaseAdapter {
		private Context context;
		private ArrayList<String> paths;
		private DisplayImageOptions displayOptions;
		private ImageLoader imageLoader;
		private final String addMoreTag = "comp_add_more_icon";
		/**
		 * In add mode a tile sits at position 0 while there are fewer than maxCount paths, which
		 * shifts every path one position later.
		 */
		private boolean addMode = true;
		/**
		 * Copied into each ImageView when it is created, so resetPaths must set it before the grid
		 * builds any view.
		 */
		private OnClickListener clickListener = null;

		PictureAdapter(Context context) {
			this.context = context;
			this.paths = new ArrayList<String>();
			this.displayOptions = new DisplayImageOptions.Builder()
					.showImageOnLoading(R.drawable.ed)
					.showImageForEmptyUri(R.drawable.ed)
					.showImageOnFail(R.drawable.ed).cacheInMemory(true)
					.considerExifParams(true).cacheOnDisk(true).build();
			this.imageLoader = ImageLoader.getInstance();
		}

		/**
		 * In edit mode the paths argument is never read, so initDefaultAdapter can pass null; in
		 * preview mode it must be non-null.
		 */
		private void resetPaths(boolean edit, ArrayList<String> paths) {
			addMode = edit;
			if (addMode) {
				bindEditClicks();
			} else {
				this.paths.addAll(paths);
				bindPreviewClicks();
			}
		}

		@Override
		public int getCount() {
			// E.g. with maxCount 3, 2 paths give 3 cells: position 0 is the add tile and positions
			// 1 and 2 are the paths. With 3 paths there are 3 cells and no add tile.
			if (addMode && paths.size() < maxCount) {
				return paths.size() + 1;
			} else {
				return paths.size();
			}
		}

		public String getPathAt(int position) {
			if (addMode && paths.size() < maxCount) {
				if (position == 0) {
					return addMoreTag;
				} else {
					return paths.get(position - 1);
				}
			} else {
				return paths.get(position);
			}
		}

		@Override
		public Object getItem(int position) {
			return getPathAt(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View view, ViewGroup parent) {
			// Only new views are created and sized as squares of the column width; recycled views
			// keep the listener they were created with.
			if (view == null) {
				view = createItemView(getPathAt(position));
				view.setLayoutParams(new AbsListView.LayoutParams(
						((AddMorePictureComp) parent).getColumnWidth(),
						((AddMorePictureComp) parent).getColumnWidth()));
			}

			bindImage((ImageView) view, getPathAt(position));
			// The tag lets the edit listener spot the add tile, and the id carries the position
			// that the listeners send as the position extra.
			view.setTag(getPathAt(position));
			view.setId(position);

			return view;
		}

		public void addPaths(ArrayList<String> paths) {
			this.paths.addAll(paths);
		}

		public void removePaths(ArrayList<String> delPath) {
			for (String dps : delPath) {
				paths.remove(dps);
			}
		}

		public void clearPaths() {
			paths.clear();
		}

		public ArrayList<String> getPaths() {
			return paths;
		}

		private void bindImage(ImageView view, String path) {
			if (path.equals(addMoreTag)) {
				view.setImageResource(R.drawable.eq);
				view.setScaleType(ImageView.ScaleType.FIT_XY);
			} else {
				ImageDownloader.Scheme scheme = ImageDownloader.Scheme
						.ofUri(path);

				// Plain filesystem paths have no scheme, so they are wrapped as file URIs before
				// ImageLoader gets them.
				if (scheme == ImageDownloader.Scheme.UNKNOWN) {
					path = ImageDownloader.Scheme.FILE.wrap(path);
				}

				view.setScaleType(ImageView.ScaleType.CENTER_CROP);
				imageLoader.displayImage(path, view, displayOptions);
			}
		}

		private ImageView createItemView(String path) {
			return newImageView();
		}

		private ImageView newImageView() {
			ImageView newView = new ImageView(context);
			newView.setOnClickListener(clickListener);
			return newView;
		}

		private void bindEditClicks() {
			clickListener = new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (v.getTag() instanceof String
							&& v.getTag().toString().equals(addMoreTag)) {
						openPicker();
					} else {
						Intent intent = new Intent(activity,
								CompFullScreenViewActivity.class);
						intent.putExtra("iconPath", paths);
						intent.putExtra("hide_del_button", false);
						intent.putExtra("online", false);
						// Subtracts one for the add tile, which takes position 0 in edit mode while
						// there are fewer than maxCount paths.
						intent.putExtra("position", paths.size() < maxCount ? v.getId() - 1 : v.getId());
						AppUtils.startActivityForResultSafely(activity,
								intent, 105);
					}
				}
			};
		}

		private void bindPreviewClicks() {
			clickListener = new OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(activity,
							CompFullScreenViewActivity.class);
					intent.putExtra("iconPath", paths);
					// This listener is installed only when addMode is false, so the viewer is
					// always told to hide delete and to treat the paths as online.
					intent.putExtra("hide_del_button", !addMode);
					intent.putExtra("online", !addMode);
					intent.putExtra("position", v.getId());
					AppUtils.startActivityForResultSafely(activity,
							intent, 105);
				}
			};
		}

		private void openPicker() {
			// Hands the chooser the current paths, the limit and this component's editType.
			ImageChooseUtils.chooseImages(activity,
					adapter.getPaths(), maxCount, editType);
		}
	}
}
