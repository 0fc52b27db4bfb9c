/*
 * Builds a video detail screen inside the Part view framework. The outer part supplies a top
 * status bar with a back button and a body, and opens an inner DemandDetial part in that body.
 * DemandDetial looks up the detail views, storing them in the outer class's fields, hooks a
 * DetailMenu to its sub-body and then fills the views through loadData. handleMessage and
 * resultsProcessing share two message codes for connection success and failure, and callers open
 * the screen through newInstance.
 */
package com.galterio.cloudy.app.ui;

import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.welderen.galterio.engine.util.container.DataInterface;
import com.welderen.galterio.engine.util.view.DynamicPart;
import com.welderen.galterio.engine.util.view.Part;
import com.galterio.cloudy.app.R;
import com.galterio.cloudy.app.engine.tools.IUtil;
import com.galterio.cloudy.app.engine.tools.Utils;
import com.galterio.cloudy.app.ui.component.DetailMenu;
import com.galterio.cloudy.app.ui.component.TopStatusBar;

public class DetailPart extends Part implements DynamicPart.DynamicUiInterface {

	DataInterface mDataInterface = null;

	/**
	 * Message codes sent by resultsProcessing and checked by handleMessage.
	 */
	private final int INT_CONNECT_OK = 1;
	private final int INT_CONNECT_ERROR = 2;

	Part body;
	Part childBody;

	// Detail Infor
	private ImageView detail_image = null;
	private TextView detail_name = null;
	private TextView detail_showtime = null;
	private ImageView ratingImg = null;
	private TextView txtScore = null;
	private TextView txtFee = null;
	private Button btn_play = null;
	private Button btn_download = null;
	private Button btn_store = null;

	public DetailPart(Part parent, DataInterface parames) {
		super(parent, R.layout.default_listview);
		TopStatusBar topStatusBar = (TopStatusBar) findLayoutById(R.id.top_status_bar);
		topStatusBar.getLeftButton().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The status bar's left button acts as a back button for this part.
				DetailPart.this.back();
			}
		});
		
		
		body = (Part)findLayoutById(R.id.body);
		// Building the inner part runs its init and loadData, so the outer view fields are set by
		// the time this constructor returns.
		childBody = new DemandDetial(body, parames);
		body.openNewWindow(childBody);
	}

	class DemandDetial extends Part {
		private Part mBody = null;

		public DemandDetial(Part parent, final DataInterface parames) {
			super(parent, R.layout.detail);
			// init must come before loadData, because loadData writes to the views that init looks
			// up; in the other order those fields are still null.
			init(parames);
			loadData(parames);
		}

		private void init(DataInterface parames) {
			// 点播详情
			detail_image = (ImageView) findLayoutById(R.id.detail_image);
			detail_name = (TextView) findLayoutById(R.id.detail_name);
			detail_showtime = (TextView) findLayoutById(R.id.detail_showtime);
			ratingImg = (ImageView) findLayoutById(R.id.ratingImg);
			txtScore = (TextView) findLayoutById(R.id.txtScore);
			txtFee = (TextView) findLayoutById(R.id.txtFee);
			btn_play = (Button) findLayoutById(R.id.btn_play);
			btn_download = (Button) findLayoutById(R.id.btn_download);
			btn_store = (Button) findLayoutById(R.id.btn_store);

			mBody = (Part) findLayoutById(R.id.subBody);

			// 点播菜单
			DetailMenu detailMenu = (DetailMenu) findLayoutById(R.id.menu);

			// The menu is given the sub-body as its parent and the id of the detail button.
			detailMenu.setParent(mBody);
			detailMenu.buttonOpenWindow(R.id.btn_detail);

		}

		private void requestDetial(DataInterface parames) {
		}

	}

	// 加载数据：目前只显示固定的示例内容
	private void loadData(DataInterface dataInterface) {
		// Ignores its argument and shows fixed content; rating level 4 selects the scor_8 image.
		detail_image.setImageDrawable(getResources().getDrawable(
				R.drawable.demo));
		detail_name.setText("十二生肖传奇(32集)");
		detail_showtime.setText("上映：2011年01月11日");
		txtScore.setText("8.2分");
		txtFee.setText("费用：免费");
		Utils.changeRatingImage(ratingImg, 4);
	}

	@Override
	public void handleMessage(Message msg) {

		// On success it reloads only when mDataInterface has been set; on failure it shows a
		// toast.
		if (INT_CONNECT_OK == msg.what) {
			if (mDataInterface != null) {
				loadData(mDataInterface);
			}

		} else if (INT_CONNECT_ERROR == msg.what) {
			IUtil.showToastHint(getContext(), "联网失败!");
		}

	}

	@Override
	public void resultsProcessing(Handler handler, int position,
			DataInterface dataInterface, Object toBeHandle) {
		// Position 0 counts as success; any other position as an error.
		if (position == 0) {
			handler.sendEmptyMessage(INT_CONNECT_OK);
		} else {
			handler.sendEmptyMessage(INT_CONNECT_ERROR);
		}
	}

	/**
	 * Shows defaultText when s1 is null or empty, and s1 otherwise.
	 */
	private void setText(TextView v, String s1, String defaultText) {
		if (s1 == null || s1.equals("")) {
			v.setText(defaultText);
		} else {
			v.setText(s1);
		}
	}

	/**
	 * Builds the detail part under the given parent and opens it as a new window of that parent.
	 */
	public static void newInstance(Part parent, DataInterface dataInterface) {
		parent.openNewWindow(new DetailPart(parent, dataInterface));
	}
}
