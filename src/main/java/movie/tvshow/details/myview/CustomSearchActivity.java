/*
 * Builds a search screen whose button opens ResultsActivity with the typed text under the
 * "movie_name" extra, or shows a toast when the field is empty. onCreate sets the layout, starts a
 * native ad load, binds the toolbar, text field and button, attaches the click handler, then
 * installs the toolbar as action bar. findViewById must run before setOnClickListener and
 * setSupportActionBar, since both read the fields it assigns. The ad arrives later through the
 * listener, which places it in the custom_search_native container.
 */
package movie.tvshow.details.myview;

import admost.sdk.AdMostView;
import admost.sdk.listener.AdMostViewListener;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import movie.tvshow.details.Global;
import movie.tvshow.details.R;
import movie.tvshow.details.ResultsActivity;

public class CustomSearchActivity extends AppCompatActivity {
    String TAG =  CustomSearchActivity.class.getSimpleName() + "-->";
    Toolbar toolbar_customsearch;
    EditText search_text;
    Button btn_search;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_custom_search);
        // Only the layout has to exist here; the ad container is looked up when onReady fires, not
        // now.
        loadad();
        findViewById();
        setOnClickListener();
        setSupportActionBar();
    }


    private void loadad() {
        AdMostViewListener adMostViewListener  = new AdMostViewListener() {
            @Override
            public void onClick(String network) {

            }

            @Override
            public void onReady(String network, int ecpm, View nativeBannerView) {
                Log.i(TAG, "onReady : " + network);
                LinearLayout customsearch_native = findViewById(R.id.custom_search_native);
                // Clearing the container first means a later onReady replaces the shown ad instead
                // of stacking a second one.
                customsearch_native.removeAllViews();
                // Detach the ad view from any previous parent before adding it here
                if(nativeBannerView.getParent()!=null && (nativeBannerView.getParent() instanceof ViewGroup))
                    ((ViewGroup)nativeBannerView.getParent()).removeAllViews();
                customsearch_native.addView(nativeBannerView);
            }

            @Override
            public void onFail(int errorCode) {
                Log.i(TAG, "loadbanner1 fail : " + errorCode);
            }
        };
        AdMostView admostViewNative = new AdMostView(CustomSearchActivity.this, Global.CUSTOMSEARCH_NATIVE, adMostViewListener,null);
        admostViewNative.load();
    }


    private void findViewById() {
        toolbar_customsearch = findViewById(R.id.toolbar_customsearch);
        search_text = findViewById(R.id.search_text);
        // Focusing the field at creation lets typing start without a tap.
        search_text.requestFocus();
        btn_search = findViewById(R.id.btn_search);

    }


    private void setOnClickListener() {
        btn_search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String value = String.valueOf(search_text.getText());
                Log.i("-->","search_text.getText() " + value);
                // Only the exact empty string is rejected; text of only spaces still goes to
                // ResultsActivity.
                if(!value.equals("")) {
                    Intent intent = new Intent(CustomSearchActivity.this,ResultsActivity.class);
                    intent.putExtra("movie_name",value);
                    startActivity(intent);
                }else
                    Toast.makeText(CustomSearchActivity.this, "Search value can not be empty.", Toast.LENGTH_SHORT).show();
            }
        });
    }


    private void setSupportActionBar() {
        setSupportActionBar(toolbar_customsearch);
        // getSupportActionBar is non-null here because the toolbar was set as action bar on the
        // line before.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }


    @Override
    public boolean onSupportNavigateUp() {
        // The activity is finished first; the return value still comes from the superclass's up
        // handling.
        finish();
        return super.onSupportNavigateUp();

    }
}
