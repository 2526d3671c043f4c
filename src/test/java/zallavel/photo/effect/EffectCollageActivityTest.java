package zallavel.photo.effect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.widget.ImageView;

import com.google.android.gms.ads.AdView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class EffectCollageActivityTest {

    @Test
    public void startShowsMainScreen() {
        EffectCollageActivity activity = Robolectric.buildActivity(EffectCollageActivity.class).setup().get();
        assertNotNull(activity.findViewById(R.id.Effectview));
        assertEquals(9, activity.effectListAdapter.getCount());
        System.out.println("frame " + activity.findViewById(R.id.MainFrame).getWidth() + "x" + activity.findViewById(R.id.MainFrame).getHeight());
    }
}
