/*
 * Feeds a list of market entries (MarketBean) into list rows and keeps that list in step with user
 * edits and quote updates. Type 1 rows show name, price, change and change percent with a trend
 * icon, and slide open to reveal delete and price-alert actions. Type 2 rows are inflated but
 * hidden. Data enters through mergeItem (replace or append), through onEvent (insert at the top
 * from the EventBus), and through updateData, which merges quotes by stock code, while changes are
 * stored via SharedPreferenceManager.saveStockList. The editing flag, the opened-row indexes and
 * firstDataDisplayed are shared between binding, the dialogs and these entry points.
 */
package com.midaza.ui.adapters;

import android.app.Activity;
import android.app.Dialog;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.midaza.data.ItemBean.MarketBean;
import com.midaza.data.event.ListInsertEvent;
import com.midaza.data.net.LoadManager;
import com.midaza.ui.fragments.MarketMainFragment;
import com.midaza.ui.views.MarketItemHScrollView;
import com.midaza.ui.views.MarketItemLayout;
import com.midaza.ui.views.MarketListView;
import com.midaza.ui.views.WidthLayout;
import com.midaza.util.SharedPreferenceManager;
import com.midaza.util.Util;
import com.synovo.android.R;

import de.greenrobot.event.EventBus;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;

public class MarketListAdapter extends BaseListAdapter {
	/**
	 * Becomes true once the first bean has been handed to the select listener, either by mergeItem
	 * mode 3 with a non-empty list or by the first updateData pass; after that updateData no
	 * longer reselects row 0.
	 */
	public boolean firstDataDisplayed = false;
	ArrayList<MarketBean> contentList;
	private int itemCount = 0;
	MarketMainFragment.ItemSelectListener mItemSelectListener;
	MarketListView.ItemLongClickListener mItemLongClickListener;
	/**
	 * The loop animation spins the index icon for as long as a bean is loading; the once animation
	 * gives a single turn when a bean's price direction has changed.
	 */
	Animation circleLoopAnimation;
	Animation circleOnceAnimation;
	private Dialog mDialog;
	EditText inputEditText;
	/**
	 * True from opening an alert dialog until cancel, or until confirm with non-empty input; while
	 * it is true, updateData still changes beans but does not rebind the list.
	 */
	private boolean editing = false;

	/**
	 * Position of the previously opened row, set 100 ms after onOpen; bindView animates this row
	 * closed instead of snapping it shut.
	 */
	private int lastOpenedIndex = -1;// opened item
	/**
	 * Position of the row most recently opened by the user; bindView leaves it alone because its
	 * scroll view is already open.
	 */
	private int nowOpenedIndex = -1;// opened item

	public MarketListAdapter(Activity activity, LoadManager loadManager,
			MarketMainFragment.ItemSelectListener itemSelectListener) {
		super(activity, loadManager);
		mItemSelectListener = itemSelectListener;
		contentList = new ArrayList<MarketBean>();
		initAnimation();
		// From here on, ListInsertEvent posts on the default bus reach onEvent.
		EventBus.getDefault().register(this);
	}

	private void initAnimation() {
		// The pivot at 0.5 of the view's own width and height rotates the icon about its centre,
		// one full turn per 1000 ms at constant speed.
		circleLoopAnimation = new RotateAnimation(0, 360,
				RotateAnimation.RELATIVE_TO_SELF, 0.5f,
				RotateAnimation.RELATIVE_TO_SELF, 0.5f);
		circleLoopAnimation.setInterpolator(new LinearInterpolator());
		circleLoopAnimation.setDuration(1000);
		circleLoopAnimation.setRepeatCount(Animation.INFINITE);

		circleOnceAnimation = new RotateAnimation(0, 360,
				RotateAnimation.RELATIVE_TO_SELF, 0.5f,
				RotateAnimation.RELATIVE_TO_SELF, 0.5f);
		circleOnceAnimation.setInterpolator(new LinearInterpolator());
		circleOnceAnimation.setDuration(1000);
		circleOnceAnimation.setRepeatCount(0);
	}

	/**
	 * Each bean is inserted at index 0 in turn, so the batch ends up reversed at the top: with
	 * content [X] and insert list [A, B], the list goes [A, X] then [B, A, X]. The Handler binds
	 * to the calling thread's Looper, so the save runs 2 s later on that thread.
	 */
	public void onEvent(ListInsertEvent event) {
		if (event != null) {
			ArrayList<MarketBean> insertArrayList = event.getInsertList();
			for (int i = 0; i < insertArrayList.size(); i++) {
				MarketBean nowBean = insertArrayList.get(i);
				contentList.add(0, nowBean);
			}
			initItemCount();
			notifyDataSetChanged();
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					saveStockList();
				}
			}, 2000);
		}
	}

	public boolean isBusy() {
		return mBusy;
	}

	public void setItemLongClickListener(MarketListView.ItemLongClickListener l) {
		this.mItemLongClickListener = l;
	}

	@Override
	public ArrayList<MarketBean> getItemList() {
		return contentList;
	}

	/**
	 * 
	 * @param itemBeans
	 * @param mode
	 *            3:replace the whole list 4:append to the list
	 */
	public void mergeItem(int mode, ArrayList<MarketBean> itemBeans) {
		// Mode 3 keeps the caller's list object itself, so later insert/delete calls change that
		// list too; an empty list selects and saves nothing. Mode 4 appends in order and ignores
		// null. Any other mode only refreshes the cached count and the views.
		switch (mode) {
		case 3:
			contentList = itemBeans;
			if (itemBeans.size() != 0) {
				mItemSelectListener.onSelect(itemBeans.get(0));
				firstDataDisplayed = true;
				saveStockList();
			}
			break;
		case 4:
			if (itemBeans != null) {
				for (int i = 0; i < itemBeans.size(); i++) {
					contentList.add(itemBeans.get(i));
				}
			}
			break;
		default:
			break;
		}
		initItemCount();
		notifyDataSetChanged();
	}// mergeItem

	/**
	 * Returns null for an out-of-range index instead of throwing.
	 */
	public MarketBean getBeanAt(int index) {
		if (index >= 0 && index < contentList.size()) {
			return contentList.get(index);
		} else {
			return null;
		}
	}

	public void insert(MarketBean nowBean, int index) {
		// ArrayList.add throws IndexOutOfBoundsException when index is negative or greater than
		// the size.
		contentList.add(index, nowBean);
	}

	public void delete(MarketBean nowBean) {
		// Removes only the first element equal to nowBean; nothing happens if it is absent.
		contentList.remove(nowBean);
	}

	/**
	 * When the head row is removed and rows remain, the new head is selected: [A, B, C] with
	 * delete(0) becomes [B, C] and onSelect(B). Deleting index 0 from an empty list removes and
	 * selects nothing.
	 */
	public void delete(int index) {
		if (index >= 0 && index < contentList.size()) {
			contentList.remove(index);
		}
		if(index==0 && contentList.size()>0){
			mItemSelectListener.onSelect(contentList.get(0));
		}
	}

	/**
	 * Every bean gets the same flag; bindView then shows the spinning circle for loading beans.
	 */
	public void setLoading(boolean loading) {
		for (int i = 0; i < contentList.size(); i++) {
			contentList.get(i).loading = loading;
		}
		notifyDataSetChanged();
	}

	/**
	 * Each bean is matched to the map by its stock code, and beans with no entry keep their data.
	 * For list [A code "x", B code "y"] and a map holding only "y", only B is updated. A failure
	 * on one bean is swallowed so the remaining beans are still processed.
	 */
	public void updateData(HashMap<String, MarketBean> resultHashMap) {
		boolean dataChanged = false;

		for (int i = 0; i < getItemList().size(); i++) {
			try {
				MarketBean nowBean = getItemList().get(i);
				if (i == 0 && !firstDataDisplayed) { // for initial selection
					mItemSelectListener.onSelect(nowBean);
					firstDataDisplayed = true;
				}// if
				MarketBean updateBean = resultHashMap.get(nowBean.getStockCode());
				if (updateBean != null) {
					nowBean.updateData(updateBean);
					dataChanged = true;
				}

			} catch (Exception e) {
			}
		}// for
		// Skipping the refresh while a dialog is open keeps the rows from rebinding underneath it;
		// the updated values appear at the next notify.
		if (dataChanged && !editing) {
			notifyDataSetChanged();
		}
	}// updateData

	public void saveStockList() {
		SharedPreferenceManager.saveStockList(mActivity, contentList);
	}

	/**
	 * This is the size cached at the last mergeItem or onEvent. insert and delete change contentList
	 * without refreshing it.
	 */
	public int getItemCount() {
		return itemCount;
	}

	private void initItemCount() {
		itemCount = contentList.size();
	}

	@Override
	public int getViewTypeCount() {
		return 4;
	}

	@Override
	public View newView(final int position, ViewGroup parent) {
		View convertView = null;
		// Type 1 gets the normal row layout and type 2 the replacement layout; any other type
		// returns null.
		MarketBean contentBean = getItemList().get(position);
		int type = contentBean.getType();
		switch (type) {
		case 1:
			convertView = mInflater.inflate(R.layout.market_list_item_layout,
					parent, false);
			break;
		case 2:
			convertView = mInflater.inflate(R.layout.market_replace_item_layout,
					parent, false);
			break;
		default:
			break;
		}

		return convertView;
	}

	@Override
	public void bindView(View view, final int position) {
		MarketItemViewHolder holder = getHolder(view, position);
		MarketBean nowBean = getItemList().get(position);
		int type = nowBean.getType();

		switch (type) {
		case 1:
			holder.nameTV.setText(nowBean.getCNName());
			String priceString = Util.getPriceString(nowBean, 6);
			holder.priceTV.setText(priceString);	
			
			BigDecimal diff = nowBean.getDiff();
			BigDecimal diffPercent = nowBean.getDiffPercent();
			
			// ROUND_DOWN truncates toward zero: a diff of 1.2345678 shows as "1.23456", and a
			// percent of -2.34567 shows as "-2.345%". A diff of 0.0001 shows as "0.00010" rather
			// than the double's "1.0E-4".
			holder.diffTV.setText(BigDecimal.valueOf(diff.setScale(5,BigDecimal.ROUND_DOWN).doubleValue()).toPlainString());
			holder.diffPercentTV.setText(new StringBuilder().append(diffPercent.setScale(3,BigDecimal.ROUND_DOWN).doubleValue()).append("%").toString());			
			
			// Shown as "<itemType>/<priceCurrency>".
			holder.coinTypeTV.setText(new StringBuilder().append(nowBean.getItemType()).append("/").append(nowBean.getPriceCurrentcy()).toString());
		
			// The bell icon appears when either an upper or a lower alert is set, and tapping it
			// offers to cancel both.
			if (nowBean.getAbove() || nowBean.getBelow()) {
				holder.notifyImageView.setVisibility(View.VISIBLE);
				holder.notifyImageView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						popCancelNofityDialog(position);
					}

				});
			} else {
				holder.notifyImageView.setVisibility(View.GONE);
			}

			if (nowBean.loading) {
				holder.indexImageView.setBackgroundResource(R.drawable.ptr_circle);
				holder.indexImageView.startAnimation(circleLoopAnimation);
			} else {
				// Views are recycled, so any spin left from an earlier binding is stopped before
				// the icon and text colours are chosen by the sign of diff: positive is up,
				// negative is down, zero is neutral.
				holder.indexImageView.clearAnimation();
				if (diff.compareTo(BigDecimal.ZERO)>0) {
					holder.indexImageView
							.setBackgroundResource(R.drawable.price_up);
					holder.diffTV.setTextColor(mActivity.getResources()
							.getColor(R.color.market_increase_text_color));
					holder.diffPercentTV.setTextColor(mActivity.getResources()
							.getColor(R.color.market_increase_text_color));
				} else if (diff.compareTo(BigDecimal.ZERO)<0) {
					holder.indexImageView
							.setBackgroundResource(R.drawable.price_down);
					holder.diffTV.setTextColor(mActivity.getResources()
							.getColor(R.color.market_decrease_text_color));
					holder.diffPercentTV.setTextColor(mActivity.getResources()
							.getColor(R.color.market_decrease_text_color));
				} else {
					holder.indexImageView
							.setBackgroundResource(R.drawable.price_middle);
					holder.diffTV.setTextColor(mActivity.getResources()
							.getColor(R.color.market_text_color));
					holder.diffPercentTV.setTextColor(mActivity.getResources()
							.getColor(R.color.market_text_color));
				}

				// The single turn plays only for a non-zero diff, and the flag is cleared
				// afterwards so the spin happens once per change rather than on every rebind.
				if (nowBean.getDirectionChanged()) {
					if (diff.compareTo(BigDecimal.ZERO)>0) {
						holder.indexImageView
								.startAnimation(circleOnceAnimation);
					} else if (diff.compareTo(BigDecimal.ZERO)<0) {
						holder.indexImageView
								.startAnimation(circleOnceAnimation);
					}
				}
				nowBean.setDirectionChanged(false);
			}
			// Listeners are set again on every bind because a recycled view may now show another
			// position; delete is followed by a refresh and a save so both the list and storage
			// drop the row.
			holder.deleteButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					delete(position);
					notifyDataSetChanged();
					saveStockList();
				}

			});

			holder.aboveLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					popAboveDialog(position);
				}
			});

			holder.belowLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					popBelowDialog(position);
				}
			});

			// The width is the screen width minus 12 dp and the height is 50 dp, as computed once
			// in the holder.
			holder.folderLayout.setLayoutParams(holder.folderLayoutParams);
			holder.folderLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					MarketBean getBean = contentList.get(position);
					if (getBean != null) {
						mItemSelectListener.onSelect(getBean);
					}
				}
			});
			holder.folderLayout.setOnLongClickListener(new View.OnLongClickListener() {
				@Override
				public boolean onLongClick(View arg0) {
					if (mItemLongClickListener != null) {
						mItemLongClickListener.onItemLongClick(position);
					}
					// Returning false leaves the long press unconsumed, so the view may still
					// deliver a click when the finger lifts.
					return false;
				}

			});

			// restore the open/closed state of the item scroll
			if (nowBean.opened == false) {
				// Rows that are closed in the data are forced closed in the view, because a
				// recycled scroll view may still be open from another position.
				if (position == lastOpenedIndex) {// if last opened, shift to
													// close animation
					holder.marketItemHScrollView.closeRight();
				} else {
					holder.marketItemHScrollView.sharplyCloseRight();
				}
			} else {
				// Rows that are open in the data but were not opened just now are snapped open.
				if (position != nowOpenedIndex) {
					holder.marketItemHScrollView.sharplyOpenRight();
				}
			}

			// Trace with row 2 open (last = 2) when the user opens row 5: bean 2 is marked closed,
			// bean 5 is marked open, now becomes 5, and notify rebinds. Row 2 then matches
			// lastOpenedIndex and animates closed, and row 5 is skipped. After 100 ms last becomes
			// 5. The bound check uses the cached itemCount, and the catch covers a stale index.
			holder.marketItemHScrollView.setRightActionListener(new MarketItemLayout.RightActionListener() {
						@Override
						public void onOpen() {
							if ((lastOpenedIndex >= 0)
									&& (lastOpenedIndex < getItemCount())) {
								try {
									getItemList().get(lastOpenedIndex).opened = false;
								} catch (Exception e) {
								}
							}
							getItemList().get(position).opened = true;
							nowOpenedIndex = position;
							new Handler().postDelayed(new Runnable() {
								@Override
								public void run() {
									lastOpenedIndex = position;
								}
							}, 100);

							notifyDataSetChanged();
						}

						@Override
						public void onClose() {
							// Only the flag changes here, and no rebind is needed because the view
							// is already closed.
							getItemList().get(position).opened = false;

						}
					});

			break;
		case 2:
			holder.parentView.setVisibility(View.INVISIBLE);
			break;
		}
	}

	// cancel above/below notify
	private void popCancelNofityDialog(final int position) {
		// Confirm clears both alerts and saves. The other button closes this dialog and opens the
		// upper-limit dialog so the alert can be edited.
		MarketBean nowBean = getItemList().get(position);
		String title = "取消提醒";
		String content = "确认取消对" + nowBean.getCNName() + "  "
				+ nowBean.getItemType() + "的提醒?";
		mDialog = Util.createNofityEditDialog(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				try {
					getItemList().get(position).setAbove(false);
					getItemList().get(position).setBelow(false);
					notifyDataSetChanged();
					saveStockList();
				} catch (Exception e) {
				}
				mDialog.dismiss();
			}
		}, new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {				
				mDialog.dismiss();
				popAboveDialog(position);
			}
		}, mActivity, title, content);
		mDialog.show();
	}

	private void popAboveDialog(final int position) {
		String title = "输入价格预警上限";
		// Set before the dialog shows so that quote updates stop rebinding rows. Confirming with
		// empty input shows a toast and leaves both the dialog and the flag in place.
		editing = true;
		mDialog = Util.createNumberInputDialog(mActivity, title, new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				EditText contentEditText = (EditText) mDialog
						.findViewById(R.id.dialog_input_edit_content);
				String input = contentEditText.getText().toString();
				if (input.length() == 0) {
					Toast.makeText(mActivity, "请输入内容", Toast.LENGTH_SHORT)
							.show();
				} else {
					// The flag and the price are stored together and saved before the rows are
					// refreshed.
					float above = Float.parseFloat(input);
					getItemList().get(position).setAbove(true);
					getItemList().get(position).setAbovePrice(above);
					saveStockList();
					Toast.makeText(mActivity, "预警设置成功", Toast.LENGTH_SHORT)
							.show();
					mDialog.dismiss();
					editing = false;
					notifyDataSetChanged();
				}
			}
		}, new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				mDialog.dismiss();
				editing = false;
			}
		});
		// Failures while filling the currency label are ignored so the dialog still opens.
		try {
			MarketBean nowBean = getItemList().get(position);
			if (nowBean != null) {
				TextView currencyTextView = (TextView) mDialog
						.findViewById(R.id.dialog_text_currency);
				currencyTextView.setText(Util.getMarketTail(nowBean
						.getPriceCurrentcy()));
			}
		} catch (Exception e) {
		}
		inputEditText = (EditText) mDialog.findViewById(R.id.dialog_input_edit_content);
		// Input starting with "." gets a leading zero and the cursor moves to the end: typing ".5"
		// becomes "0.5" with the selection at 3 (2 + 1). The setText call fires this watcher
		// again, but "0.5" no longer starts with ".", so it does not repeat.
		inputEditText.addTextChangedListener(new TextWatcher() {			
			@Override
			public void onTextChanged(CharSequence arg0, int arg1, int arg2,
					int arg3) {
				// auto plus zero before the decimal point
				String input = arg0.toString();
				if (input.startsWith(".")) {
					inputEditText.setText("0" + input);
					inputEditText.setSelection(input.length() + 1);
				}
			}
			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1,
					int arg2, int arg3) {
			}
			@Override
			public void afterTextChanged(Editable arg0) {
			}
		});
		mDialog.show();
	}// pop above edit dialog

	/**
	 * Works like popAboveDialog but sets the lower-limit flag and price.
	 */
	private void popBelowDialog(final int position) {
		String title = "设置价格预警下限";
		editing = true;
		mDialog = Util.createNumberInputDialog(mActivity, title, new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				EditText contentEditText = (EditText) mDialog
						.findViewById(R.id.dialog_input_edit_content);
				String input = contentEditText.getText().toString();
				if (input.length() == 0) {
					Toast.makeText(mActivity, "请输入内容", Toast.LENGTH_SHORT)
							.show();
				} else {
					float below = Float.parseFloat(input);
					getItemList().get(position).setBelow(true);
					getItemList().get(position).setBelowPrice(below);
					saveStockList();
					Toast.makeText(mActivity, "价格预警下限设置成功",
							Toast.LENGTH_SHORT).show();
					mDialog.dismiss();
					editing = false;
					notifyDataSetChanged();
				}
			}
		}, new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				mDialog.dismiss();
				editing = false;
			}
		});
		try {
			MarketBean nowBean = getItemList().get(position);
			if (nowBean != null) {
				TextView currencyTextView = (TextView) mDialog
						.findViewById(R.id.dialog_text_currency);
				currencyTextView.setText(Util.getMarketTail(nowBean
						.getPriceCurrentcy()));
			}
		} catch (Exception e) {
		}
		inputEditText = (EditText) mDialog
				.findViewById(R.id.dialog_input_edit_content);
		inputEditText.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence arg0, int arg1, int arg2,
					int arg3) {
				// auto plus zero before the decimal point
				String input = arg0.toString();
				if (input.startsWith(".")) {
					inputEditText.setText("0" + input);
					inputEditText.setSelection(input.length() + 1);
				}
			}
			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1,
					int arg2, int arg3) {
			}
			@Override
			public void afterTextChanged(Editable arg0) {
			}
		});
		mDialog.show();
	}// pop below edit dialog

	/**
	 * A holder is created once per inflated view and kept in its tag; after that each bind only
	 * updates the holder's position.
	 */
	@Override
	public MarketItemViewHolder getHolder(View view, int position) {
		int type = getItemList().get(position).getType();
		if (view == null) {
			Log.e("get holder", "" + type + "|" + position);
		}
		MarketItemViewHolder articleItemViewHolder;

		if (view.getTag() != null) {
			articleItemViewHolder = (MarketItemViewHolder) view.getTag();
			articleItemViewHolder.setPosition(position);
		} else {
			articleItemViewHolder = new MarketItemViewHolder(view, position);
			articleItemViewHolder.setPosition(position);
			view.setTag(articleItemViewHolder);
		}
		return articleItemViewHolder;
	}

	@Override
	public void loadItemData(BaseItemViewHolder itemViewHolder, int position) {
	}

	/**
	 * Views are looked up only for type 1 rows; a type 2 holder keeps just parentView, which
	 * bindView hides.
	 */
	public class MarketItemViewHolder extends BaseItemViewHolder {
		public boolean contentImgLoaded = false;
		private TextView nameTV, priceTV, diffTV, diffPercentTV, coinTypeTV;
		private ImageView indexImageView, notifyImageView;
		private Button deleteButton;
		private LinearLayout aboveLayout, belowLayout;
		private MarketItemHScrollView marketItemHScrollView;
		private View parentView;
		private WidthLayout folderLayout;
		private LinearLayout.LayoutParams folderLayoutParams;

		public MarketItemViewHolder(View parent, int position) {
			super(parent, position);
			parentView = parent;

			MarketBean contentBean = getItemList().get(position);
			int type = contentBean.getType();
			switch (type) {
			case 1:
				folderLayout = (WidthLayout) parent
						.findViewById(R.id.market_item_layout_folder);
				marketItemHScrollView = (MarketItemHScrollView) parent
						.findViewById(R.id.market_item_layout_scroll);
				nameTV = (TextView) parent.findViewById(R.id.market_item_text_stock_code);
				priceTV = (TextView) parent.findViewById(R.id.market_item_text_price);
				diffTV = (TextView) parent.findViewById(R.id.market_item_text_diff);
				diffPercentTV = (TextView) parent.findViewById(R.id.market_item_text_diff_percent);
				coinTypeTV = (TextView) parent.findViewById(R.id.market_item_text_coin_type);
				indexImageView = (ImageView) parent.findViewById(R.id.market_item_img_index);
				notifyImageView = (ImageView) parent.findViewById(R.id.market_item_img_nofity);
				deleteButton = (Button) parent.findViewById(R.id.market_item_but_delete);
				aboveLayout = (LinearLayout) parent.findViewById(R.id.market_item_layout_above);
				belowLayout = (LinearLayout) parent.findViewById(R.id.market_item_layout_below);
				// Built once per holder so that bindView can reapply a fixed folder size on every
				// bind.
				folderLayoutParams = new LinearLayout.LayoutParams(
						Util.getScreenWidth(mActivity.getResources())
								- (int) Util.dipToPx(12, mActivity.getResources()),
						(int) Util.dipToPx(50, mActivity.getResources()));
				break;
			default:
				break;
			}

		}

	}// ViewHoder

}// Class
