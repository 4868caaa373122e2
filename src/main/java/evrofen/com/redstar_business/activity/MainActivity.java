/*
 * Shows a three-tab bottom bar over a five-page ViewPager. A tap on a tab layout goes through
 * switchToWhich to jumpTo, which moves the pager to page index*2 and recolours the tab texts and
 * icons. The odd pages hold empty Fragments between the three real ones. INSTANCE is public and
 * static so other code can call jumpTo on the live activity.
 */
package evrofen.com.redstar_business.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import evrofen.com.redstar_business.R;
import evrofen.com.redstar_business.adapter.MyMainAdapter;
import evrofen.com.redstar_business.fragment.HomeFragment;
import evrofen.com.redstar_business.fragment.RecordFragment;
import evrofen.com.redstar_business.fragment.ScansFragment;

import java.util.ArrayList;

public class MainActivity extends FragmentActivity {

	public static MainActivity INSTANCE;
	private ViewPager vp;
	private MyMainAdapter adapter;
	private ScansFragment scansFragment;
	private RelativeLayout rl1, rl2, rl3;
	private TextView[] texts = new TextView[3];
	private ImageView[] icons = new ImageView[3];
	/**
	 * Two drawables per tab, normal then highlighted: tab i uses imageIds[i*2] when idle and
	 * imageIds[i*2+1] when selected.
	 */
	private static int[] imageIds = { R.drawable.homepage,
			R.drawable.home_orange, R.drawable.saoma, R.drawable.saoma_orange,
			R.drawable.jilu, R.drawable.jilu_orange };
	private ArrayList<Fragment> list = new ArrayList<Fragment>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);

		INSTANCE = this;

		setViews();
		setListeners();
	}

	public void jumpTo(int index) {
		// Jumps without smooth scrolling. For example, jumpTo(1) shows page 2 (ScansFragment),
		// colours tab 1 orange with imageIds[3], and greys tabs 0 and 2 with imageIds[0] and
		// imageIds[4].
		vp.setCurrentItem(index * 2, false);
		for (int i = 0; i < 3; i++) {
			if (i == index) {
				texts[i].setTextColor(0xffff6600);
				icons[i].setImageResource(imageIds[i * 2 + 1]);
			} else {
				texts[i].setTextColor(0xff9e9e9e);
				icons[i].setImageResource(imageIds[i * 2]);
			}
		}
	}

	private void setViews() {
		rl1 = (RelativeLayout) findViewById(R.id.main_rl1);
		rl2 = (RelativeLayout) findViewById(R.id.main_rl2);
		rl3 = (RelativeLayout) findViewById(R.id.main_rl3);

		texts[0] = (TextView) findViewById(R.id.main_tv1);
		texts[1] = (TextView) findViewById(R.id.main_tv2);
		texts[2] = (TextView) findViewById(R.id.main_tv3);

		icons[0] = (ImageView) findViewById(R.id.main_image01);
		icons[1] = (ImageView) findViewById(R.id.main_image02);
		icons[2] = (ImageView) findViewById(R.id.main_image03);

		vp = (ViewPager) findViewById(R.id.main_viewpager);
		// The order matters: the real fragments must sit at 0, 2 and 4 to match the index*2
		// mapping, with plain Fragments filling pages 1 and 3.
		list.add(new HomeFragment());
		list.add(new Fragment());
		scansFragment = new ScansFragment();
		list.add(scansFragment);
		list.add(new Fragment());
		list.add(new RecordFragment());

		adapter = new MyMainAdapter(getSupportFragmentManager(), list);
		vp.setAdapter(adapter);
	}

	private void setListeners() {
		rl1.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				switchToWhich(0);
			}
		});

		rl2.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				switchToWhich(1);
			}
		});

		rl3.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				switchToWhich(2);
			}
		});
	}

	private void switchToWhich(int index) {
		// Skips the jump and the recolouring when the pager already shows that tab's page.
		if (vp.getCurrentItem() != index * 2) {
			jumpTo(index);
		}
	}

}
