/*
 * Lets the user rate a video on five levels and sends the rating to the server. The five option
 * buttons share optionListener, which stores optionType and calls changeState. changeState
 * highlights exactly one button and sets score: perfect 10, very good 8, not bad 6, so-so 4, bad
 * 2. The score button is throttled by checkClickNormal. It looks up the video's first stored
 * episode and starts an eval-video ServerTask with that episode's fileID and the score.
 * taskComplete then reads the evaluation result from the database and shows a thank-you toast.
 */
package com.galterio.cloudy.app.ui;

import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.welderen.galterio.engine.util.view.Part;
import com.galterio.cloudy.app.R;
import com.galterio.cloudy.app.engine.data.EpisodesProtocol;
import com.galterio.cloudy.app.engine.data.EvalVideoProtocol;
import com.galterio.cloudy.app.engine.data.TaskParam;
import com.galterio.cloudy.app.engine.data.VideoListProtocol;
import com.galterio.cloudy.app.engine.db.DBFactory;
import com.galterio.cloudy.app.engine.db.DBOperatorInterface;
import com.galterio.cloudy.app.engine.net.NetManager;
import com.galterio.cloudy.app.engine.net.ProcessNotifyInterface;
import com.galterio.cloudy.app.engine.net.ServerTask;

import java.util.List;

/**
 * 评分模块
 */
public class Detail_ScorePart extends Part implements ProcessNotifyInterface {

	/**
	 * Its videoID is used to look up the episodes whose first fileID is rated.
	 */
	private VideoListProtocol mVideoListProtocol = null;

	// 喜好程度
	private int optionType = OPTION_VERYGOOD;

	/**
	 * Values 1 to 5 select the cases in changeState, which map them to scores 10, 8, 6, 4 and 2.
	 */
	private static final int OPTION_PERFECT = 1;
	private static final int OPTION_VERYGOOD = 2;
	private static final int OPTION_NOTBAD = 3;
	private static final int OPTION_SOSO = 4;
	private static final int OPTION_BAD = 5;

	private Button option_perfect = null;
	private Button option_verygood = null;
	private Button option_notbad = null;
	private Button option_soso = null;
	private Button option_bad = null;
	private Button btn_score = null;

	/**
	 * Stays 0 until changeState sets it. A rating is sent only when it is above 0.
	 */
	private int score = 0;

	private EvalVideoProtocol mEvalVideoProtocol = null;

	/**
	 * One Toast is reused for every message by changing its text before show.
	 */
	private Toast toast = null;

	public Detail_ScorePart(Part parent,
			VideoListProtocol item) {
		super(parent.getContext(), R.layout.detail_score_part);

		this.mVideoListProtocol = item;

		// Created with empty text; each use sets its message first.
		toast = Toast.makeText(getContext(), "", Toast.LENGTH_LONG);

		// optionListener and scoreListener are field initializers. They run after super(...)
		// returns and before this body, so they are non-null when init attaches them.
		init();
	}

	private void init() {

		option_perfect = (Button) findLayoutById(R.id.option_perfect);
		option_verygood = (Button) findLayoutById(R.id.option_verygood);
		option_notbad = (Button) findLayoutById(R.id.option_notbad);
		option_soso = (Button) findLayoutById(R.id.option_soso);
		option_bad = (Button) findLayoutById(R.id.option_bad);

		option_perfect.setOnClickListener(optionListener);
		option_verygood.setOnClickListener(optionListener);
		option_notbad.setOnClickListener(optionListener);
		option_soso.setOnClickListener(optionListener);
		option_bad.setOnClickListener(optionListener);

		btn_score = (Button) findLayoutById(R.id.btn_score);
		btn_score.setOnClickListener(scoreListener);

		// Applies the default highlight and score before any click.
		changeState(optionType);
	}

	/**
	 * Every case sets all five backgrounds, so only the chosen button looks selected. An unknown
	 * value changes nothing and keeps the previous score.
	 */
	private void changeState(int optionType) {
		switch (optionType) {
		case OPTION_PERFECT:
			option_perfect
					.setBackgroundResource(R.drawable.detail_option_selected);
			option_verygood.setBackgroundResource(R.drawable.detail_option);
			option_notbad.setBackgroundResource(R.drawable.detail_option);
			option_soso.setBackgroundResource(R.drawable.detail_option);
			option_bad.setBackgroundResource(R.drawable.detail_option);
			score = 10;
			break;
		case OPTION_VERYGOOD:
			option_perfect.setBackgroundResource(R.drawable.detail_option);
			option_verygood
					.setBackgroundResource(R.drawable.detail_option_selected);
			option_notbad.setBackgroundResource(R.drawable.detail_option);
			option_soso.setBackgroundResource(R.drawable.detail_option);
			option_bad.setBackgroundResource(R.drawable.detail_option);
			score = 8;
			break;
		case OPTION_NOTBAD:
			option_perfect.setBackgroundResource(R.drawable.detail_option);
			option_verygood.setBackgroundResource(R.drawable.detail_option);
			option_notbad
					.setBackgroundResource(R.drawable.detail_option_selected);
			option_soso.setBackgroundResource(R.drawable.detail_option);
			option_bad.setBackgroundResource(R.drawable.detail_option);
			score = 6;
			break;
		case OPTION_SOSO:
			option_perfect.setBackgroundResource(R.drawable.detail_option);
			option_verygood.setBackgroundResource(R.drawable.detail_option);
			option_notbad.setBackgroundResource(R.drawable.detail_option);
			option_soso.setBackgroundResource(R.drawable.detail_option_selected);
			option_bad.setBackgroundResource(R.drawable.detail_option);
			score = 4;
			break;
		case OPTION_BAD:
			option_perfect.setBackgroundResource(R.drawable.detail_option);
			option_verygood.setBackgroundResource(R.drawable.detail_option);
			option_notbad.setBackgroundResource(R.drawable.detail_option);
			option_soso.setBackgroundResource(R.drawable.detail_option);
			option_bad.setBackgroundResource(R.drawable.detail_option_selected);
			score = 2;
			break;
		default:
			break;
		}
	}

	private View.OnClickListener optionListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Maps the clicked button's id to its option constant. A click from any other view is
			// ignored.
			switch (v.getId()) {
			case R.id.option_perfect:
				optionType = OPTION_PERFECT;
				changeState(optionType);
				break;
			case R.id.option_verygood:
				optionType = OPTION_VERYGOOD;
				changeState(optionType);
				break;
			case R.id.option_notbad:
				optionType = OPTION_NOTBAD;
				changeState(optionType);
				break;
			case R.id.option_soso:
				optionType = OPTION_SOSO;
				changeState(optionType);
				break;
			case R.id.option_bad:
				optionType = OPTION_BAD;
				changeState(optionType);
				break;
			default:
				break;
			}
		}
	};

	private View.OnClickListener scoreListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// checkClickNormal records the click time before the episode lookup. A click that then
			// fails to find an episode still starts the 24-hour window.
			if (checkClickNormal()) {
				EpisodesProtocol mEpisodesProtocol = null;
				
				DBOperatorInterface mDb = DBFactory
						.NewDbOperator(getContext());
				List<EpisodesProtocol> episodes = mDb
						.getEpisodesListData(mVideoListProtocol.videoID);
				mDb.close();
				// Only the first stored episode's fileID is rated, whatever the number of
				// episodes.
				if(episodes!=null && episodes.size()>0){
					mEpisodesProtocol = episodes.get(0);
				}

				// For example, with "very good" selected and one stored episode, fileID and 8 are
				// sent. With no stored episodes, the failure toast is shown instead.
				if (mEpisodesProtocol != null && score > 0) {
					TaskParam taskInfo = new TaskParam();
					// The static currentTask is set before execute so taskComplete can route the
					// result.
					NetManager.currentTask = NetManager.iType_Task_EvalVideo;
					taskInfo.addParam(NetManager.currentTask);
					taskInfo.addParam(0);
					// The parameter order is: task id, 0, fileID, score.
					taskInfo.addParam(mEpisodesProtocol.fileID);
					taskInfo.addParam(score);

					new ServerTask(getContext(),
							Detail_ScorePart.this, true)
							.execute(taskInfo);
				} else {
					toast.setText("评分失败!");
					toast.show();
				}
			} else {
				toast.setText("您对该片已经评价过!");
				toast.show();
			}
		}
	};

	@Override
	public int getTaskCompleteResult() {

		return 0;
	}

	@Override
	public void setProcessText(String str) {

	}

	@Override
	public void taskComplete(int result) {
		// Only a RES_OK result for the eval-video task shows the thank-you message. Any other
		// result shows nothing.
		if (result == NetManager.RES_OK) {
			switch (NetManager.currentTask) {
			case NetManager.iType_Task_EvalVideo:
				DBOperatorInterface mDb = DBFactory
						.NewDbOperator(getContext());
				mEvalVideoProtocol = mDb
						.getEvalVideoData();
				mDb.close();

				// The toast is shown through IDetailsActivity.sendHandlerExpand rather than
				// directly from the task callback.
				IDetailsActivity.sendHandlerExpand(new IDetailsActivity.HandlerExpand() {
					@Override
					public void HandlerCode() {
						toast.setText("感谢您对本片的评价!");
						toast.show();
					}
				});
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Zero means no rating click yet. The value lives in this instance, so a newly opened score
	 * part starts again at zero.
	 */
	private long previoustime = 0L;

	/**
	 * 24 × 60 × 60 × 1000 = 86,400,000 ms, which is one day.
	 */
	private int intervaltime = 24 * 60 * 60 * 1000;

	/**
	 * The first call records the time and returns true. A later call returns true, and records the
	 * new time, only when more than one day has passed. For example, a click at t and another at t
	 * plus one hour gives false, which shows the already-rated toast.
	 */
	public boolean checkClickNormal() {
		boolean isok = false;
		long currtime = System.currentTimeMillis();
		if (previoustime == 0) {
			previoustime = currtime;
			isok = true;
		} else {
			if (currtime - previoustime > intervaltime) {
				previoustime = currtime;
				isok = true;
			}
		}

		return isok;
	}

	public static void newInstance(Part parent, VideoListProtocol item) {
		parent.openNewWindow(new Detail_ScorePart(parent, item));
	}
}
