package app.login;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;

import androidx.fragment.app.Fragment;

import com.fennolor.apps.superxfiplayer.R;

import app.util2.MiscUtils;

/**
 * Shows the page for urlResolver in a WebView that is looked up through the hosting activity, not
 * in the view this fragment inflates.
 */
public class WebPageFragment extends Fragment {

    public WebView webView;

    public LegalDocument urlResolver;

    public String url;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.web_page_fragment, container, false);

        return view;
    }

    // lifecycle callback: sets up the web view from the hosting activity's layout
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The activity's layout must hold web_page_webview by the time onActivityCreated runs, and urlResolver
        // must already be set.
        webView = getActivity().findViewById(R.id.web_page_webview);

        String resolvedURL = urlResolver.getUrl(getActivity());
        url = resolvedURL;

        // With a null URL the WebView is left unconfigured and unloaded, and only an error toast
        // is shown.
        if (resolvedURL != null)
        {
            WebSettings settings = webView.getSettings();
            settings.setJavaScriptEnabled(true);
            settings.setAllowFileAccess(true);
            webView.setWebViewClient(new HtmlPageViewClient(this));
            webView.loadUrl(url);
        }
        else
        {
            // unable to resolve url, can't continue further
            MiscUtils.showToast(getActivity(), getString(R.string.error_invalid_url), true);
        }
    }

}
