/*
 * Emoji picker view that splits EmojiList.emojis into ViewPager pages. Each page is a grid of
 * columns × rows cells whose last cell is a delete key. The indicator's dot count is set from the
 * page count and is moved on each page change. Clicks on emoji and delete cells go to the two
 * listeners, which are cleared on detach. The static helpers insertEmojicon and sendBackspace
 * apply those clicks to an EditText.
 */
package com.wellara.duidui.message;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.wellara.duidui.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class EmojiconView extends CustomBaseViewLinear {
	/**
	 * 7 columns × 3 rows gives 21 cells per page: 20 emoji plus the delete cell.
	 */
	private int columns = 7;
	private int rows = 3;
	private List<Emojicon> emojiList;
	private ViewPager faceViewPager;
	private EmojiIndicatorView faceIndicator;
	private OnEmojiconClickedListener mOnEmojiconClickedListener;
	private OnEmojiconBackspaceClickedListener mOnEmojiconBackspaceClickedListener;
	/**
	 * Refilled by setupPages and handed to EmojiPagerAdapter as the same list object.
	 */
	private ArrayList<View> viewPagerItems = new ArrayList<View>();

	public EmojiconView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public EmojiconView(Context context) {
		super(context);
	}

	/**
	 * 放置数据
	 * 
	 * @param pageId
	 *            页数
	 * @param segmentEmojiList
	 *            全部表情
	 * @return 该页的表格视图
	 */
	@SuppressLint("InflateParams")
	private View createPageView(int pageId, List<Emojicon> segmentEmojiList) {
		// Uses the context field set by the base class constructor.
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(R.layout.chat_emoji_page_grid, null);
		GridView gridView = (GridView) view.findViewById(R.id.chart_face_gv);
		List<Emojicon> segment = new ArrayList<Emojicon>();
		// Takes the page's slice of up to 20 emoji. With 45 emoji, page 1 takes indexes 20 to 40
		// and page 2 takes 40 to min(60, 45) = 45, which is 5 items.
		segment.addAll(segmentEmojiList.subList(pageId * ((columns * rows) - 1),
				((columns * rows) - 1) * (pageId + 1) > segmentEmojiList.size() ? segmentEmojiList.size() : ((columns * rows) - 1)
						* (pageId + 1)));
		// Null padding brings a short last page up to 20 entries, so the delete cell always lands
		// at index 20.
		if (segment.size() < ((columns * rows) - 1)) {
			for (int i = segment.size(); i < ((columns * rows) - 1); i++) {
				segment.add(null);
			}
		}
		// The delete marker has a null emoji; the grid adapter shows the delete icon for it
		// instead of text.
		Emojicon emo = new Emojicon();
		emo.setDelete(true);
		segment.add(emo);
		gridView.setAdapter(new EmojiGridAdapter(segment, context));
		gridView.setNumColumns(columns);
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
				// Index 20 is the delete cell; any other index passes its item, which is null for
				// padding cells.
				if (position == (columns * rows) - 1) {
					if (mOnEmojiconBackspaceClickedListener != null) {
						mOnEmojiconBackspaceClickedListener.onBackspaceClicked();
					}
				} else {
					if (mOnEmojiconClickedListener != null) {
						mOnEmojiconClickedListener.onEmojiconClicked((Emojicon) adapterView.getItemAtPosition(position));
					}
				}
			}
		});
		return gridView;
	}

	/**
	 * 向输入框发送删除键
	 * 
	 * @param editText
	 *            输入框
	 */
	public static void sendBackspace(EditText editText) {
		// Only the down event is dispatched, with no up event.
		KeyEvent event = new KeyEvent(0L, 0L, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL, 0, 0, 0, 0,
				KeyEvent.FLAG_SOFT_KEYBOARD | KeyEvent.FLAG_KEEP_TOUCH_MODE);
		// The EditText handles the event as it would a delete key press at its cursor.
		editText.dispatchKeyEvent(event);
	}

	/**
	 * emoji向输入框输入
	 * 
	 * @param editText
	 *            输入框
	 * @param emojicon
	 *            显示到界面上的标识
	 */
	public static void insertEmojicon(EditText editText, Emojicon emojicon) {
		// This early return also covers the null items that padding cells pass to the click
		// listener.
		if (editText == null || emojicon == null)
			return;

		int start = editText.getSelectionStart();
		int end = editText.getSelectionEnd();
		// getSelectionStart returns -1 when the field has no cursor, and then the emoji is
		// appended at the end.
		if (start < 0) {
			editText.append(emojicon.getEmoji());
		} else {
			// Start can be larger than end after a backward selection, so min and max order them.
			// For example, start 8 and end 3 replace the range 3 to 8, and equal values insert at
			// the cursor.
			Editable editable = editText.getText();
			// 选中的内容被替换为表情
			editable.replace(Math.min(start, end), Math.max(start, end), emojicon.getEmoji(), 0, emojicon.getEmoji().length());
		}
	}

	/**
	 * 设置页数
	 * @param emojicons
	 *            全部表情
	 */
	private void setupPages(List<Emojicon> emojicons) {
		// The indicator gets its dot count before the pages are built, and both use getPageCount.
		updateIndicator(emojicons);
		viewPagerItems.clear();
		for (int page = 0; page < getPageCount(emojicons); page++) {
			viewPagerItems.add(createPageView(page, emojicons));
		}
		EmojiPagerAdapter emojiPagerAdapter = new EmojiPagerAdapter(viewPagerItems);
		faceViewPager.setAdapter(emojiPagerAdapter);
		faceViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			// Starts at 0 to match the first page shown. Each selection moves the dot from the
			// last page to the new one.
			int previousPosition = 0;

			@Override
			public void onPageScrollStateChanged(int state) {
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}

			@Override
			public void onPageSelected(int position) {
				faceIndicator.moveIndicator(previousPosition, position);
				previousPosition = position;
			}
		});
	}

	/**
	 * 加载表情
	 */
	private void loadEmojis() {
		// Arrays.asList gives a fixed-size list view over the static array.
		emojiList = Arrays.asList(EmojiList.emojis);
		setupPages(emojiList);
	}

	/**
	 * 显示小圆点
	 * 
	 * @param emojicons
	 *            全部表情
	 */
	private void updateIndicator(List<Emojicon> emojicons) {
		faceIndicator.setIndicatorCount(getPageCount(emojicons));
	}

	/**
	 * 取得页数
	 * 
	 * @param emojicons
	 *            全部表情
	 * @return 页数
	 */
	private int getPageCount(List<Emojicon> emojicons) {
		int count = emojicons.size();
		// Ceiling division by 20: 45 emoji give 3 pages, 40 give 2, and an empty list gives 0.
		int res = count % ((columns * rows) - 1) == 0 ? (count / ((columns * rows) - 1)) : (count / ((columns * rows) - 1) + 1);
		return res;
	}

	class EmojiPagerAdapter extends PagerAdapter {
		private List<View> views;

		public EmojiPagerAdapter(List<View> views) {
			this.views = views;
		}

		/**
		 * Pages are prebuilt and kept in the list, so removing one from the pager does not discard
		 * it, and instantiateItem re-adds the same view.
		 */
		@Override
		public void destroyItem(View container, int position, Object object) {
			((ViewPager) container).removeView((View) object);
		}

		@Override
		public int getCount() {
			return views.size();
		}

		@Override
		public Object instantiateItem(View container, int position) {
			((ViewPager) container).addView(views.get(position));
			return views.get(position);
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// instantiateItem returns the page view itself as its key, so identity comparison is
			// enough.
			return view == object;
		}
	}

	@SuppressLint("InflateParams")
	class EmojiGridAdapter extends BaseAdapter {

		private Context mContext;

		private List<Emojicon> list;

		public EmojiGridAdapter(List<Emojicon> list, Context mContext) {
			super();
			this.list = list;
			this.mContext = mContext;
		}

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			ViewHolder viewHolder = null;
			// A new cell inflates its item layout and caches both child views in a tag. Recycled
			// cells reuse that holder.
			if (convertView == null) {
				viewHolder = new ViewHolder();
				convertView = LayoutInflater.from(mContext).inflate(R.layout.chat_emojicon_item, null);
				viewHolder.emojiText = (TextView) convertView.findViewById(R.id.emojicon_icon);
				viewHolder.deleteIcon = (ImageView) convertView.findViewById(R.id.emojicon_delete);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			Emojicon emojicon = list.get(position);
			// Null padding cells skip all updates, so their visibility is left as it already is.
			if (emojicon != null) {
				if (emojicon.isDelete()) {
					viewHolder.deleteIcon.setVisibility(View.VISIBLE);
					viewHolder.emojiText.setVisibility(View.GONE);
				} else {
					viewHolder.deleteIcon.setVisibility(View.GONE);
					viewHolder.emojiText.setVisibility(View.VISIBLE);
					viewHolder.emojiText.setText(emojicon.getEmoji());
				}
			}

			return convertView;
		}

		class ViewHolder {
			TextView emojiText;
			ImageView deleteIcon;
		}
	}

	@Override
	protected void initViews() {
		// The layout is already inflated here because the base constructor inflates it before
		// calling initViews.
		faceViewPager = (ViewPager) findViewById(R.id.face_viewPager);
		faceIndicator = (EmojiIndicatorView) findViewById(R.id.face_indicator);
		// Deferred with post because this runs from the superclass constructor, when columns, rows
		// and viewPagerItems still hold 0, 0 and null.
		post(new Runnable() {
			@Override
			public void run() {
				loadEmojis();
			}
		});
	}

	@Override
	protected int getLayoutId() {
		return R.layout.chat_emojicon;
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		// After a detach, listeners must be set again before clicks reach anyone.
		mOnEmojiconBackspaceClickedListener = null;
		mOnEmojiconClickedListener = null;
	}

	public void setOnEmojiconBackspaceClickedListener(OnEmojiconBackspaceClickedListener onEmojiconBackspaceClickedListener) {
		this.mOnEmojiconBackspaceClickedListener = onEmojiconBackspaceClickedListener;
	}

	public void setOnEmojiconClickedListener(OnEmojiconClickedListener onEmojiconClickedListener) {
		this.mOnEmojiconClickedListener = onEmojiconClickedListener;
	}

	public static interface OnEmojiconClickedListener {
		void onEmojiconClicked(Emojicon emojicon);
	}

	public static interface OnEmojiconBackspaceClickedListener {
		void onBackspaceClicked();
	}
}
