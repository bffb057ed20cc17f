/*
 * Hosts the emoji wall fragment and turns a selected emoji into a shareable image file. A
 * selection reaches mojiSelected, which downloads a GIF with OkHttp or a still image with Picasso,
 * writes it under the app's images folder and hands the file to share. share wraps the file in a
 * content URI, records the emoji as recent, and then either returns it to a caller that launched
 * the activity to pick content or opens a share chooser. The pick flag, set in onCreate, decides
 * between those two ends.
 */
package kb.whitelabel.makemoji.com.whitelabeledkb;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.app.AppCompatDialog;
import android.util.TypedValue;
import android.view.View;
import android.view.inputmethod.InputMethodInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.makemoji.mojilib.IMojiSelected;
import com.makemoji.mojilib.Moji;
import com.makemoji.mojilib.RecentPopulator;
import com.makemoji.mojilib.model.MojiModel;
import com.splunk.mint.Mint;
import com.squareup.picasso252.Picasso;
import com.squareup.picasso252.Target;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;

/* The activity for the wall. Configure with R.layout.activity_main for optional customizations. */
public class MainActivity extends AppCompatActivity implements IMojiSelected {
    /**
     * Set once in onCreate from the launch action and read by share; true only for ACTION_PICK or
     * ACTION_GET_CONTENT.
     */
    boolean pick;

    /**
     * The theme is set before setContentView and before wallHeaderLayout is resolved, so both the
     * layout and the header come from the chosen theme.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Mint.initAndStartSession(this, "YOUR_MINT_API_KEY");
        //setup theme based on saved resource from launchActivity
        setTheme(getIntent().getIntExtra("com.makemoji.mojilib.wall.MojiWallActivity.THEME", R.style.AppTheme));
        //layout containing the Wall fragment
        setContentView(R.layout.activity_main);
        //inject the fragment containing the wall
        getSupportFragmentManager().beginTransaction().add(R.id._mm_page_container,
                WallFrag.newInstance(getIntent().getBooleanExtra("com.makemoji.mojilib.wall.MojiWallActivity.SHOWRECENT", getResources().getBoolean(R.bool.showRecent)),
                        getIntent().getBooleanExtra("com.makemoji.mojilib.wall.MojiWallActivity.SHOWUNICODE", getResources().getBoolean(R.bool.showUnicode))), "mojiWall").commitAllowingStateLoss();
                //did we launch to "pick" content?
        pick = Intent.ACTION_PICK.equals(getIntent().getAction()) || Intent.ACTION_GET_CONTENT.equals(getIntent().getAction());

        //inject a header into the layout if desired. Control via theme attribute.
        LinearLayout linearLayout = findViewById(R.id._mm_page_container);
        TypedValue value = new TypedValue();
        // The theme must define wallHeaderLayout, since a zero resourceId would make the inflate
        // below fail.
        getTheme().resolveAttribute(R.attr.wallHeaderLayout, value, true);
        // Inflating against the container gives the header its layout params; attachToRoot is
        // false so addView can place it at index 0, above the wall.
        View header = getLayoutInflater().inflate(value.resourceId, linearLayout, false);
        linearLayout.addView(header, 0);

        Button help = findViewById(R.id.helpButton);
        // The help button is optional, so a header layout without it just gets no dialog.
        if(help != null){
            help.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // getContext is used because inside the listener this refers to the listener,
                    // not the activity.
                    final AppCompatDialog dialog = new AppCompatDialog(getContext());
                    dialog.setContentView(R.layout.help_dialog);
                    dialog.show();
                    final Button activateButton = dialog.findViewById(R.id.kb_activate);
                    final TextView activateText = dialog.findViewById(R.id.activate_tv);

                    InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
                    String stateMessage = String.format(getString(R.string.kb_disabled_message),getString(R.string.app_name));
                    // The keyboard counts as enabled when any enabled input method belongs to this
                    // app's package; the button is then disabled and the enabled message replaces
                    // the default one.
                    for(InputMethodInfo imi : imm.getEnabledInputMethodList()){
                        if (BuildConfig.APPLICATION_ID.equals(imi.getPackageName())) {
                            activateButton.setEnabled(false);
                            activateButton.setText("Enabled!");
                            stateMessage = String.format(getString(R.string.kb_enabled_message),getString(R.string.app_name));
                        }
                    }
                    activateText.setText(stateMessage);
                    activateButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Opens the system input method settings so the user can turn the
                            // keyboard on; the dialog is dismissed because its enabled state is
                            // only checked when it opens.
                            startActivityForResult(new Intent(Settings.ACTION_INPUT_METHOD_SETTINGS), 0);
                            dialog.dismiss();
                        }
                    });
                }
            });
        }
        //use branded font for branded header
        TextView headerTV = findViewById(R.id.header_tv);
        // Picks the header font by build flavor; with FLAVOR "chyna" this loads chyna.ttf from
        // assets. Both named cases need header_tv in the header layout, while any other flavor
        // keeps the default font.
        switch(BuildConfig.FLAVOR){
            case "odel":
                headerTV.setTypeface(Typeface.createFromAsset(getAssets(), "low.ttf"));
                break;
            case "chyna":
                headerTV.setTypeface( Typeface.createFromAsset(getAssets(), "chyna.ttf" ));
                break;
            default:
        }
    }

    //called when user selects an emoji.
    @Override
    public void mojiSelected(MojiModel model, @Nullable BitmapDrawable bitmap) {
        target = getTarget(model);
        //if file is gif, then the share() method is called once downloaded.
        if(model.image_url != null && model.image_url.toLowerCase().endsWith(".gif")) {
            getGif(model);
        }
        else if(model.image_url != null && !model.image_url.isEmpty()) {
            // Picasso decodes the image to a bitmap and calls the target, which saves it as PNG
            // and shares it.
            Moji.picasso.load(model.image_url).into(target);
        }
    }

    @Override
    public void mojiSelectionCanceled() {

    }

    public Context getContext(){
        return this;
    }

    /**
     * Picasso keeps only a weak reference to a Target, so this field holds it until the load
     * completes; each new selection replaces it.
     */
    Target target;


    /*
     Shares the saved file, or returns it as the result when launched to pick content.
     The model is also attached as json via MojiModel.toJson().toString().
*/
    public void share(MojiModel model, File cacheFile){
        // The authority must match the provider declared for MyProvider and the file must lie in a
        // folder that provider exposes, or getUriForFile throws.
        Uri uri = MyProvider.getUriForFile(getContext(), getContext().getString(R.string.wall_provider_authority), cacheFile);

        Intent i = new Intent(Intent.ACTION_SEND);
        i.putExtra("com.makemoji.mojilib.EXTRA_MM", true);
        i.putExtra("com.makemoji.mojilib.PACKAGE_ORIGIN", getContext().getPackageName()); //package name of this app
        i.putExtra(Intent.EXTRA_STREAM, uri);
        i.putExtra("com.makemoji.mojilib.EXTRA_JSON", MojiModel.toJson(model).toString());
        i.setType("image/*");
        i.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);


        //add model to recent list after creating share intent.
        RecentPopulator.addRecent(model);
        //grant uri permissions to every app that can handle the share intent.
        List<ResolveInfo> resInfoList = getPackageManager().queryIntentActivities(i, PackageManager.MATCH_DEFAULT_ONLY);
        for (ResolveInfo resolveInfo : resInfoList) {
            String packageName = resolveInfo.activityInfo.packageName;
            // Grants read and write to each matching package, wider than the read-only flag on the
            // intent; such grants last until revoked or the device restarts.
            grantUriPermission(packageName, uri, Intent.FLAG_GRANT_WRITE_URI_PERMISSION
                    | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        }

        // A pick caller gets the URI back as the result with read access, and the activity closes
        // without showing a chooser.
        if(pick){
            Intent addImageIntent = new Intent();
            addImageIntent.setData(uri);
            addImageIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            this.setResult(RESULT_OK, addImageIntent);
            finish();
        }else {
            //otherwise show a share chooser.
            try {
                Intent chooserIntent = Intent.createChooser(i, "Share emoji");
                startActivity(chooserIntent);
            } catch (Exception ex) {
                // If starting the chooser throws, the user only sees a toast; the recent entry and
                // the grants above remain.
                Toast.makeText(getContext(), "No activity found", Toast.LENGTH_SHORT).show();
            }
        }

    }

    /*
        Request and save images.
     */
    public void getGif(final MojiModel model){
        Request request = new Request.Builder().url(model.image_url).build();
        //build the actual call
        Call call = Moji.okHttpClient.newCall(request);
        //enqueue the call; the response is handled asynchronously.
        call.enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // A network failure is only logged; the user gets no toast and nothing is shared.
                e.printStackTrace();
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                //write body of response as bytes to the cache file.
                File path = new File(getFilesDir(), "images");
                // mkdir creates the folder on first use and returns false once it exists; the
                // result is ignored either way.
                path.mkdir();
                // The model name becomes the file name, so the same name overwrites the earlier
                // file. isInDirectory rejects names like "../x" that would land outside images; an
                // error status such as 404 is rejected too, so its body is not saved as the GIF.
                File file = new File(path, model.name + ".gif");
                if (!response.isSuccessful() || !isInDirectory(path, file)) {
                    // Closing the unused body releases the connection before returning.
                    response.body().close();
                    Moji.toast("Load failed",
                            Toast.LENGTH_SHORT);
                    return;
                }
                FileOutputStream fos = null;
                try {
                    fos = new FileOutputStream(file.getPath());
                    // bytes() reads the whole body into memory before writing, so a large GIF is
                    // held in full.
                    fos.write(response.body().bytes());
                } catch (Exception e) {
                    e.printStackTrace();
                    Moji.toast("Load failed",
                            Toast.LENGTH_SHORT);
                    // Returning inside try still runs finally, which closes the stream, and share
                    // is skipped.
                    return;
                }finally{
                    try {
                        if (fos != null)
                            fos.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                        Moji.toast("Load failed",
                                Toast.LENGTH_SHORT);
                        // A failed close also stops before share, since the file may be
                        // incomplete.
                        return;
                    }
                }
                share(model, file);

            }
        });
    }

    /*
        Request and save images.
     */
    public Target getTarget(final MojiModel model){
        // Each call returns a fresh Target bound to one model, so the callback knows which name
        // and JSON to use.
        return new Target(){
            @Override
            public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                File path = new File(getFilesDir(), "images");
                path.mkdir();
                File file = new File(path, model.name + ".png");
                // Same containment check as the GIF path: a name such as "../x" resolves outside
                // images and is refused before any file is opened.
                if (!isInDirectory(path, file)) {
                    Moji.toast("Load failed",
                            Toast.LENGTH_SHORT);
                    return;
                }
                FileOutputStream fos = null;
                try {
                    fos = new FileOutputStream(file.getPath());
                    // PNG is lossless, so the quality 100 is ignored; the file takes the model
                    // name and replaces an older file of that name.
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
                } catch (Exception e) {
                    e.printStackTrace();
                    Moji.toast("Load failed",
                            Toast.LENGTH_SHORT);
                    return;
                }finally{
                    try {
                        if (fos != null)
                            fos.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                        Moji.toast("Load failed",
                                Toast.LENGTH_SHORT);
                        return;
                    }
                }
                // Reached only when both write and close succeeded.
                share(model, file);
            }

            @Override
            public void onBitmapFailed(Drawable errorDrawable) {
                // A failed download or decode only shows a toast; nothing is shared.
                Moji.toast("Load failed",
                        Toast.LENGTH_SHORT);
            }

            @Override
            public void onPrepareLoad(Drawable placeHolderDrawable) {

            }
        };
    }

    /**
     * Canonical paths resolve ".." so the check sees the real location, and the appended separator
     * stops a sibling prefix from matching: with dir /f/images, /f/images/a.png passes, while
     * /f/images2/a.png and /f/x.gif fail. An IOException counts as outside.
     */
    private static boolean isInDirectory(File dir, File file) {
        try {
            String base = dir.getCanonicalPath() + File.separator;
            return file.getCanonicalPath().startsWith(base);
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Only the default handling runs; nothing here reacts to the new configuration.
        super.onConfigurationChanged(newConfig);
    }
}
