/*
 * Builds a scrolling column of emoji sections, each a title TextView followed by a five-column
 * grid of emoji views. When showRecent is set, the recent section is added at once from
 * RecentPopulator. Moji.loadWall later adds the server's categories on the main thread, skipping
 * the one named unicode unless showUnicode is set. Each emoji view carries its name as content
 * description, and a tap hands the model, plus the drawable for images, to the hosting activity,
 * which must implement IMojiSelected.
 */
package kb.whitelabel.makemoji.com.whitelabeledkb;

import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.makemoji.mojilib.IMojiSelected;
import com.makemoji.mojilib.Moji;
import com.makemoji.mojilib.RecentPopulator;
import com.makemoji.mojilib.model.MojiModel;

import java.util.List;
import java.util.Map;

/* The emoji wall: the recent emoji, then the server's categories; a tap goes to the activity. */
public class WallFrag extends Fragment {
    /**
     * Created in onCreateView, so addSection must not run before it; StubServerTest reads this
     * field directly to inspect the sections.
     */
    LinearLayout wall;

    /**
     * The flags go into the arguments Bundle rather than fields so that a re-created fragment
     * still has them.
     */
    public static WallFrag newInstance(boolean showRecent, boolean showUnicode) {
        Bundle args = new Bundle();
        args.putBoolean("showRecent", showRecent);
        args.putBoolean("showUnicode", showUnicode);
        WallFrag frag = new WallFrag();
        frag.setArguments(args);
        return frag;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ScrollView scrollView = new ScrollView(inflater.getContext());
        wall = new LinearLayout(inflater.getContext());
        wall.setOrientation(LinearLayout.VERTICAL);
        scrollView.addView(wall);
        // Recent always comes first because it is added before the wall request starts; an empty
        // recent list still adds the title and an empty grid.
        if (getArguments().getBoolean("showRecent")) addSection("Recent", RecentPopulator.getRecents());
        Moji.loadWall(new Moji.WallListener() {
            @Override
            public void onWall(Map<String, List<MojiModel>> categories) {
                // Sections are added in the map's iteration order, which the stub SDK keeps as the
                // server's order.
                for (String name : categories.keySet())
                    if (getArguments().getBoolean("showUnicode") || !name.equals("unicode")) addSection(name, categories.get(name));
            }
        });
        return scrollView;
    }

    void addSection(String title, List<MojiModel> emoji) {
        TextView titleView = new TextView(wall.getContext());
        titleView.setText(title);
        wall.addView(titleView);
        GridLayout grid = new GridLayout(wall.getContext());
        // With 160x160 cells in five columns, a section of 7 emoji takes two rows, of 5 and 2.
        grid.setColumnCount(5);
        for (final MojiModel model : emoji) {
            final View view;
            if (model.image_url == null) {
                // A unicode emoji has no image and shows its character.
                TextView text = new TextView(wall.getContext());
                text.setText(model.name);
                text.setTextSize(32);
                view = text;
            } else {
                view = new ImageView(wall.getContext());
                // Picasso loads asynchronously, so until the image arrives the ImageView's
                // drawable is null.
                Moji.picasso.load(model.image_url).into((ImageView) view);
            }
            // Tests find and print emoji by this description, so both kinds must carry the emoji
            // name here.
            view.setContentDescription(model.name);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Text emoji, and images not yet loaded, pass a null drawable to mojiSelected.
                    BitmapDrawable drawable = v instanceof ImageView ? (BitmapDrawable) ((ImageView) v).getDrawable() : null;
                    ((IMojiSelected) getActivity()).mojiSelected(model, drawable);
                }
            });
            grid.addView(view, new ViewGroup.LayoutParams(160, 160));
        }
        wall.addView(grid);
    }
}
