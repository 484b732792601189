package com.chiemy.cardview.view;

import android.app.Activity;
import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

/**
 * Stand-in for the card-stack library's view (no registry serves the library): a stack of the
 * adapter's cards with the front one on top. Dragging the front card right or left past a third of
 * the width, or b(true) / a(true), swipes it away; the listener hears m()/n() while dragging right
 * or left, q() when a drag falls back, a(View) on a like, r() after a card leaves, s() when the swipe
 * ends, l() when the deck is empty, and a(View,int) on a tap.
 */
public class CardView extends FrameLayout {

	/** 卡片事件监听 */
	public interface b {
		void a(View view, int position);

		void a(View view);

		boolean m();

		boolean n();

		void q();

		void r();

		void s();

		void l();
	}

	private static final int VISIBLE_CARDS = 3;

	/** 等待服务器回复喜欢的结果时为true */
	public boolean a = false;
	private com.chiemy.cardview.view.b<?> adapter;
	private b listener;
	private int front = 0;
	private int itemSpace = 0;
	private boolean canMove = true;
	private float downX;
	private boolean dragging;

	private DataSetObserver observer = new DataSetObserver() {
		@Override
		public void onChanged() {
			front = 0;
			layoutCards();
		}
	};

	public CardView(Context context) {
		super(context);
	}

	public CardView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnCardClickListener(b listener) {
		this.listener = listener;
	}

	public void setItemSpace(int space) {
		itemSpace = space;
	}

	/** 这个替代品不需要Activity */
	public void setCtx(Activity ctx) {
	}

	public void setCanMove(boolean canMove) {
		this.canMove = canMove;
	}

	public void setAdapter(com.chiemy.cardview.view.b<?> adapter) {
		if (this.adapter != null) {
			this.adapter.unregisterDataSetObserver(observer);
		}
		this.adapter = adapter;
		adapter.registerDataSetObserver(observer);
		front = 0;
		layoutCards();
	}

	/** 最前面的卡片, 卡片用完时为null */
	public View getFirstView() {
		return getChildCount() == 0 ? null : getChildAt(getChildCount() - 1);
	}

	/** 向左滑走最前面的卡片 (不喜欢) */
	public void a(boolean anim) {
		swipe(false);
	}

	/** 向右滑走最前面的卡片 (喜欢) */
	public void b(boolean anim) {
		swipe(true);
	}

	/** 把最后滑走的卡片放回最前面 */
	public void a() {
		if (front > 0) {
			front--;
			layoutCards();
		}
	}

	private void layoutCards() {
		removeAllViews();
		if (adapter == null) {
			return;
		}
		int last = Math.min(adapter.getCount(), front + VISIBLE_CARDS) - 1;
		for (int i = last; i >= front; i--) {
			View card = adapter.getView(i, null, this);
			card.setTranslationY((i - front) * itemSpace);
			addView(card);
		}
	}

	private void swipe(boolean like) {
		View card = getFirstView();
		if (card == null) {
			return;
		}
		removeView(card);
		front++;
		layoutCards();
		if (listener != null) {
			if (like) {
				a = true;
				listener.a(card);
			}
			listener.r();
			// 滑走结束: 在发起滑动的调用(如按钮的onClick)返回之后才回调
			post(new Runnable() {
				@Override
				public void run() {
					listener.s();
					if (getFirstView() == null) {
						listener.l();
					}
				}
			});
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		return true;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		View card = getFirstView();
		if (card == null || !canMove) {
			return false;
		}
		float dx = event.getX() - downX;
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downX = event.getX();
			dragging = false;
			return true;
		case MotionEvent.ACTION_MOVE:
			dragging = dragging || Math.abs(dx) > 10;
			card.setTranslationX(dx);
			if (listener != null && dragging) {
				if (dx > 0) {
					listener.m();
				} else {
					listener.n();
				}
			}
			return true;
		case MotionEvent.ACTION_UP:
			if (!dragging) {
				if (listener != null) {
					listener.a(card, front);
				}
			} else if (Math.abs(dx) > getWidth() / 3f) {
				swipe(dx > 0);
			} else {
				card.setTranslationX(0);
				if (listener != null) {
					listener.q();
				}
			}
			return true;
		}
		return false;
	}
}
