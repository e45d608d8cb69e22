/*
 * Drives the subscription center's expandable list, where each group is an AllSubscribe with a
 * type name and its Subscribe children. getChildView binds each row and writes "group#child#subId"
 * into the param text view. The subscribe button and its surrounding layout both read that text
 * back from the enclosing TableRow to find the Subscribe, save the change through saveToDb, flip
 * pubSubs between 1 and 0, and record the change in NewsDbAdapter. Tapping a row opens
 * RssNewsActivity for RSS entries and NewsActivity otherwise. A group whose title equals the
 * my-push string shows no arrow and swallows touches.
 */
package com.sohu.newsclientChangshaNews.nui;

import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.sohu.newsclientChangshaNews.NewsActivity;
import com.sohu.newsclientChangshaNews.R;
import com.sohu.newsclientChangshaNews.comm.ExpressLog;
import com.sohu.newsclientChangshaNews.comm.NewsApp;
import com.sohu.newsclientChangshaNews.news.RssNewsActivity;
import com.sohu.newsclientChangshaNews.util.CountManager;
import com.sohu.newsclientChangshaNews.util.NewsDbAdapter;

import java.util.ArrayList;
import java.util.Hashtable;

/**
 * 订阅中心数据Adapter
 **/
public class AllSubscribeAdapter extends BaseExpandableListAdapter {
	
	/**
	 * Only handed out by getCurSubscribeBtn; nothing in this class adds entries to it.
	 */
	private Hashtable<String, ViewParent> curOnclickView = new Hashtable<String, ViewParent>();
	/**
	 * Filled by setCurSubscribe and read through getCurSubscribe; the adapter's own binding never
	 * consults it.
	 */
	private Hashtable<String, Subscribe> curSubscribe = new Hashtable<String, Subscribe>();

	/**
	 * May be replaced with null by setGroup; getGroupCount treats null as zero groups.
	 */
	private ArrayList<AllSubscribe> group = new ArrayList<AllSubscribe>();
	private LayoutInflater groupInflater;
	private LayoutInflater childInflater;
	private Context context; 
	
	public AllSubscribeAdapter(Context context) {
		super();
		this.context = context;
		childInflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		groupInflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	
	public void setGroup(ArrayList<AllSubscribe> group) {
		// Keeps the caller's list by reference, so the caller must call notifyDataSetChanged after
		// changing it.
		this.group = group;
	}
	
	public ArrayList<AllSubscribe> getGroup() {
		return group;
	}
	
	public Hashtable<String, ViewParent> getCurSubscribeBtn(){
		return curOnclickView;
	}
	
	public Hashtable<String, Subscribe> getCurSubscribe(){
		return curSubscribe;
	}
	
	public void setCurSubscribe(String key, Subscribe subscribe){
		curSubscribe.put(key, subscribe);
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		// getGroup only guards the empty or null list, so positions must still be within range or
		// ArrayList.get throws.
		return getGroup(groupPosition) != null ? group.get(groupPosition).getSubscribe(childPosition) : null;
	}
	
	public void setChild(int groupPosition, int childPosition, Subscribe subscibe) {
		if(getGroup(groupPosition) != null)
			group.get(groupPosition).setSubscribe(childPosition, subscibe);
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		// Ids are plain positions inside the group, so they are only unique within one group.
		return childPosition;
	}

	@Override
	public View getChildView(final int groupPosition, 
			final int childPosition, 
			boolean isLastChild,
			View convertView, 
			ViewGroup parent) {
		Holder useInClass;
		// A new row is inflated once, and its Holder is stored as the tag so recycled rows skip
		// the findViewById lookups.
		if(convertView == null) {
			convertView = childInflater.inflate(R.layout.allsubscribe_child, null);
			Holder holder = new Holder();
			holder.appIcon = (ImageView)convertView.findViewById(R.id.subscribe_child_img);
			holder.appTitle = (TextView)convertView.findViewById(R.id.subscribe_child_txt_1);
			holder.appInfo = (TextView)convertView.findViewById(R.id.subscribe_child_txt_2);
			holder.appBtn = (ImageButton)convertView.findViewById(R.id.subscribe_child_btn);
			holder.param = (TextView)convertView.findViewById(R.id.subscribe_child_txt_param);
			holder.subTypeIcon = (ImageView)convertView.findViewById(R.id.subscribe_child_subtype_img);
			holder.progressBar = (ProgressBar)convertView.findViewById(R.id.subscribe_child_progress);
			holder.btnLayout = (RelativeLayout)convertView.findViewById(R.id.subscribe_child_btn_layout);
			convertView.setTag(holder);
			
			useInClass = holder;
		}else {
			useInClass = (Holder)convertView.getTag();
		}
		
		// The listener is attached on every bind so the captured positions always match the row's
		// current data.
		convertView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The Subscribe is looked up at click time, so it reflects the group list as it is
				// then, not as it was at bind time.
				Subscribe sub = (Subscribe) getChild(groupPosition, childPosition);
				String subId = sub.getSubId();
				// SubType "2" opens the RSS screen with subId as newsSortId; any other type opens
				// NewsActivity with the last term link and the subId.
				if ("2".equals(sub.getSubType())) {// RSS
					Intent intent = new Intent(context, RssNewsActivity.class);
					intent.putExtra("newsSortId", subId);
					intent.putExtra("extraName", sub.getPubName());
					// Required because the context used for startActivity is not necessarily an
					// Activity.
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					context.startActivity(intent);
				} else {// 默认情况，跳入NewsActivity
					Intent intent = new Intent(context, NewsActivity.class);
					intent.putExtra("rurl", sub.getTermLink());
					intent.putExtra("subId", sub.getSubId());

					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					context.startActivity(intent);
				}
			}
		});
		
		// All binding below runs only when a child exists at this position.
		final Subscribe subscribe = (Subscribe) getChild(groupPosition, childPosition);
		if(subscribe != null){
			// For example, group 1, child 3 and subId "42" give "1#3#42". The click handlers split
			// this on '#' and expect it in the last child of the enclosing TableRow.
			useInClass.param.setText(groupPosition + "#" + childPosition + "#" + subscribe.getSubId());
			useInClass.appTitle.setText(subscribe.getPubName());
			useInClass.appInfo.setText(subscribe.getPubInfo());
			// pubSubs 1 means subscribed, so the button offers cancel; any other value offers add.
			if(1 == subscribe.getPubSubs())
				useInClass.appBtn.setImageResource(R.drawable.btn_sub_cancle);
			else
				useInClass.appBtn.setImageResource(R.drawable.btn_sub_add);
			
			//对按钮区域整体设监听,拓展可点击区域
			useInClass.btnLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Relies on the layout order: child 0 of the RelativeLayout is disabled and
					// its last child is shown as the progress indicator.
					ExpressLog.out("AllSubscribeAdapter", "!!!AllSubscribeAdapter_btnLayout_onClick!!!");
					if(v instanceof RelativeLayout){
						RelativeLayout relativeLayout = (RelativeLayout)v;
						relativeLayout.getChildAt(0).setEnabled(false);
						View progress = relativeLayout.getChildAt(relativeLayout.getChildCount() - 1);
						progress.setVisibility(View.VISIBLE);
						
						// The TableRow two levels up holds the encoded position text as its last
						// child.
						if (v.getParent() instanceof TableRow) {
							TableRow tableRow = (TableRow)v.getParent();
							View u = tableRow.getChildAt(tableRow.getChildCount() - 1);
							String s = ((TextView)u).getText().toString();
							if(s != null){
								String[] params = s.split("#");
								// "1#3#42" splits into ["1","3","42"]; the first two locate the
								// Subscribe and the third is the subId used for the database.
								Subscribe sub = ((Subscribe) getChild(Integer.valueOf(params[0]), Integer.valueOf(params[1])));
                                // Runs before the save and regardless of its result whenever the
                                // entry is not currently subscribed.
                                if(sub.getPubSubs() != 1) {
                                	 //重新设置为打开推送
                                	CountManager.getInstance(NewsApp.getInstance()).setPushSwitcher(0);
                                }
                                // The state flips only if updateIsSubscribe reports success; on
                                // failure pubSubs is unchanged but the progress is still hidden.
                                if(saveToDb(params[2])){
									if((sub.getPubSubs() == 1)){//将关注-->退订
										sub.setPubSubs(0);
										//删除收到的报纸
										delRecevedPaper(sub.getSubId());
									} else {//将退订-->关注
										sub.setPubSubs(1);
									}
									// Records the new pubSubs value, 0 or 1, against the subId.
									new NewsDbAdapter(context).addSubscribeChange(params[2], sub.getPubSubs());
								}
								progress.setVisibility(View.GONE);
								// Rebinding redraws the button image and re-enables it, because
								// the bind below calls setEnabled(true).
								notifyDataSetChanged();
							}
						}
					}
					
				}
				
			});
			// Resets the enabled state that either click handler may have turned off on a recycled
			// row.
			useInClass.appBtn.setEnabled(true);
			// Same flow as the layout handler, except that it updates its own image instead of
			// rebinding the list. On a failed save the button stays disabled until the row is
			// bound again.
			useInClass.appBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					ExpressLog.out("AllSubscribeAdapter", "!!!AllSubscribeAdapter_appBtn_onClick!!!");
					v.setEnabled(false);
					ViewParent viewParent = v.getParent();
					if(viewParent instanceof RelativeLayout){
						RelativeLayout relativeLayout = (RelativeLayout)viewParent;
						View progress = relativeLayout.getChildAt(relativeLayout.getChildCount() - 1);
						progress.setVisibility(View.VISIBLE);
						
						if (viewParent.getParent() instanceof TableRow) {
							TableRow tableRow = (TableRow)viewParent.getParent();
							View u = tableRow.getChildAt(tableRow.getChildCount() - 1);
							String s = ((TextView)u).getText().toString();
							if(s != null){
								String[] params = s.split("#");
								Subscribe sub = ((Subscribe) getChild(Integer.valueOf(params[0]), Integer.valueOf(params[1])));
                                if(sub.getPubSubs() != 1) {
                                	 //重新设置为打开推送
                                	CountManager.getInstance(NewsApp.getInstance()).setPushSwitcher(0);
                                }
                                if(saveToDb(params[2])) {
									if((sub.getPubSubs() == 1)){//将关注-->退订
										sub.setPubSubs(0);
										//删除收到的报纸
										delRecevedPaper(sub.getSubId());
									} else {//将退订-->关注
										sub.setPubSubs(1);
									}
									/**
									 * 维护原关注列表
									 * */
									NewsDbAdapter daoManager = new NewsDbAdapter(context);
									// Stores the subscription state that results from the flip
									// above.
									daoManager.addSubscribeChange(params[2],sub.getPubSubs());
									
									
									if(1 == sub.getPubSubs())
										((ImageButton)v).setImageResource(R.drawable.btn_sub_cancle);
									else
										((ImageButton)v).setImageResource(R.drawable.btn_sub_add);
									
									v.setEnabled(true);
									
								}
								progress.setVisibility(View.GONE);
							}
						}
					}
					
				}
			});
			
			// Raw image bytes are decoded on each bind; without bytes, the bundled default icon is
			// shown.
			byte[] iconBytes = subscribe.getPubIcon();
			if (iconBytes == null) {
				useInClass.appIcon.setImageBitmap(BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_default));
			} else {
				useInClass.appIcon.setImageBitmap(BitmapFactory.decodeByteArray(iconBytes, 0, iconBytes.length));
			}
			
			// Types other than "1" and "2" show no type icon.
			if ("1".equals(subscribe.getSubType())) {// 1 纸报
				useInClass.subTypeIcon.setImageBitmap(BitmapFactory.decodeResource(context.getResources(), 
						R.drawable.ic_type_paper));
			} else if ("2".equals(subscribe.getSubType())) {// 2 RSS
				useInClass.subTypeIcon.setImageBitmap(BitmapFactory.decodeResource(context.getResources(),
						R.drawable.ic_type_rss));
			} else {
				useInClass.subTypeIcon.setImageDrawable(null);
			}
			
			// Hides any progress left visible on a recycled row by an earlier click.
			useInClass.progressBar.setVisibility(View.GONE);
		}
		
		return convertView;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// Returns 0 when there are no groups, so an empty or null list shows nothing.
		return getGroup(groupPosition) != null ? group.get(groupPosition).getSubscribesSize() : 0;
	}

	@Override
	public Object getGroup(int groupPosition) {
		// Returns null only when the list is null or empty.
		return getGroupCount() > 0 ? group.get(groupPosition) : null;
	}

	@Override
	public int getGroupCount() {
		return group != null ? group.size() : 0;
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public View getGroupView(int groupPosition, 
			boolean isExpanded,
			View convertView, 
			ViewGroup parent) {
		Holder useInClass;
		if(convertView == null) {
			convertView = groupInflater.inflate(R.layout.allsubscribe_group, null);
			Holder holder = new Holder();
			holder.appTitle = (TextView)convertView.findViewById(R.id.allsubscribe_group_title);
			holder.groupIcon = (ImageView)convertView.findViewById(R.id.allsubscribe_group_img);
			convertView.setTag(holder);
			useInClass = holder;
		}else {
			useInClass = (Holder)convertView.getTag();
		}
		
		AllSubscribe allSubscribe = (AllSubscribe) getGroup(groupPosition);
		useInClass.appTitle.setText(allSubscribe.getType());
		
		//我的推送组不显示图标
		if (useInClass.appTitle.getText().equals(context.getString(R.string.pushSettingMypush))) {
			useInClass.groupIcon.setVisibility(View.INVISIBLE);
		} else {
			useInClass.groupIcon.setVisibility(View.VISIBLE);
			// The arrow points down while the group is expanded and right while it is collapsed.
			if(isExpanded)
				useInClass.groupIcon.setImageResource(R.drawable.sub_arr_down);
			else
				useInClass.groupIcon.setImageResource(R.drawable.sub_arr_right);
		}
		
		// A final copy lets the touch listener read the title of the view it is attached to.
		final Holder holder = useInClass;
		convertView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Returning true consumes the touch, so the list never receives a click to expand
				// or collapse the my-push group. Other groups return false and behave normally.
				if(holder.appTitle.getText().equals(context.getString(R.string.pushSettingMypush))) {
					return true;
				}
				return false;
			}
		});
		
		return convertView;
	}

	@Override
	public boolean hasStableIds() {
		return true;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}
	
	/**
	 * Shared by group and child rows; group rows fill only appTitle and groupIcon, and child rows
	 * leave groupIcon unset.
	 */
	private class Holder {
		TextView appTitle;
		TextView appInfo;
		ImageButton appBtn;
		ImageView appIcon;// 报纸图标
		TextView param;
		ImageView subTypeIcon;// 订阅类型图标
		ImageView groupIcon;// 展开栏图标
		
		ProgressBar progressBar;//系统进度条
		RelativeLayout btnLayout;//按钮Layout
	}
	
	/**
	 * 单个订阅信息存入数据库中
	 */
	protected boolean saveToDb(String subId){
		// Only pubId is set, to the subId; the boolean result of updateIsSubscribe decides whether
		// callers flip the in-memory state.
		SubscribeChange subscribeChange = new SubscribeChange();
		subscribeChange.setPubId(subId);
		NewsDbAdapter daoManager = new NewsDbAdapter(context);
		return daoManager.updateIsSubscribe(subscribeChange);
		
		
	}

	/**
	 * 删除该用户所订阅的某一报纸的收到的报纸(纯数据库操作)
	 */
	private void delRecevedPaper(String subId){
		NewsDbAdapter daoManager = new NewsDbAdapter(context);
		// Passes null as the second argument, so the call is limited only by subId.
		daoManager.deletePaperHistory(subId, null);
	}

}
