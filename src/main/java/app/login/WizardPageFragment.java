/*
 * Shows one page of a multi-page wizard. onCreateView reads a page id and a page type from the
 * arguments, inflates the layout for that id, and binds the buttons to six
 * WizardNavigationClickListener instances built in the instance initializer. Ids 0–6 and 10–13
 * each have a layout, and the page type then overrides the default buttons on pages 0–4 and 12. On
 * page 4 a bundled video is prepared through setVideoPosition and, for the video-only type, plays
 * and finishes the activity when it ends. onResume turns off the device manager's
 * singleSetupAllowed and onPause turns it back on.
 */
package app.login;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;

import com.fennolor.apps.superxfiplayer.R;
import com.fennolor.apps.superxfiplayer.utils.Common;

import app.dispatch.DispatchAdapter;
import sxfi.device.SXFIDeviceManager;

public class WizardPageFragment extends Fragment
{

    /**
     * This stays 0 when there are no arguments or the key is absent, so such a fragment shows the
     * first layout.
     */
    public int pageId;
    /**
     * This is null when missing. Pages 0–4 and 12 switch on it, and a switch on a null String
     * throws NullPointerException, so those pages need a type. onResume also calls equals on it
     * when pageId is 3.
     */
    public String pageType;

    /**
     * This is assigned only on page 4. Elsewhere it stays null, and setVideoPosition then does
     * nothing.
     */
    public VideoView videoView;


    public final WizardNavigationClickListener headMappingClickListener;

    public final WizardNavigationClickListener nextPageClickListener;

    public final WizardNavigationClickListener closeClickListener;

    public final WizardNavigationClickListener resultClickListener;

    public final WizardNavigationClickListener finishClickListener;

    public final WizardNavigationClickListener backPressClickListener;
    {
        headMappingClickListener = new WizardNavigationClickListener(this, 0);
        nextPageClickListener = new WizardNavigationClickListener(this, 1);
        closeClickListener = new WizardNavigationClickListener(this, 2);
        resultClickListener = new WizardNavigationClickListener(this, 3);
        finishClickListener = new WizardNavigationClickListener(this, 4);
        backPressClickListener = new WizardNavigationClickListener(this, 5);
    }

    /**
     * AndroidX requires registerForActivityResult to be called before the fragment reaches the
     * CREATED state, which a field initializer satisfies. Head-mapping clicks launch through this
     * launcher.
     */
    public final ActivityResultLauncher<Intent> resultLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new DispatchAdapter(5, this));

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = null;

        // The activity is captured here so that page 4's VideoCompletionListener can finish it.
        final FragmentActivity activity = getActivity();
        final Bundle args = getArguments();
        if (args != null)
        {
            pageId = args.getInt("WizardFragmentPage_ID", 0);
            pageType = args.getString("WizardFragmentPage_Type", null);
        }

        // Ids without a case, such as 7–9 or 14, reach the default branch and return a null view,
        // which gives the fragment no UI.
        switch (pageId)
        {
            case 0:
            {
                view = inflater.inflate(R.layout.app_wizard_info_fragment, container, false);
                TextView secondaryText = view.findViewById(R.id.wizard_fragment_page_secondary_text);
                secondaryText.setMovementMethod(LinkMovementMethod.getInstance());
                LinearLayout primaryButton = view.findViewById(R.id.wizard_fragment_page_primary_button);
                LinearLayout secondaryButton = view.findViewById(R.id.wizard_fragment_page_secondary_button);
                primaryButton.setOnClickListener(nextPageClickListener);
                // The close listener is the default for the secondary button. The page-type switch
                // below may replace it, because a later setOnClickListener overwrites an earlier
                // one.
                secondaryButton.setOnClickListener(closeClickListener);

                // For either intro type, the secondary button steps back instead of closing. Any
                // other type keeps the close action.
                switch (pageType)
                {
                    case "WizardFragment_AppIntroInfoOnly":
                    case "WizardFragment_AppIntroInfoOnlyNoHeadMapping":
                        secondaryButton.setOnClickListener(backPressClickListener);
                        break;
                    default:
                        break;
                }
                break;
            }

            case 1:
            {
                view = inflater.inflate(R.layout.app_wizard_info_fragment_2, container, false);
                LinearLayout primaryButton = view.findViewById(R.id.wizard_fragment_page_primary_button);
                LinearLayout secondaryButton = view.findViewById(R.id.wizard_fragment_page_secondary_button);
                primaryButton.setOnClickListener(nextPageClickListener);
                secondaryButton.setOnClickListener(closeClickListener);

                // This is the same secondary-button override as page 0, applied to the second
                // layout.
                switch (pageType)
                {
                    case "WizardFragment_AppIntroInfoOnly":
                    case "WizardFragment_AppIntroInfoOnlyNoHeadMapping":
                        secondaryButton.setOnClickListener(backPressClickListener);
                        break;
                    default:
                        break;
                }
                break;
            }

            case 2:
            {
                view = inflater.inflate(R.layout.app_wizard_info_fragment_3, container, false);
                LinearLayout primaryButton = view.findViewById(R.id.wizard_fragment_page_primary_button);
                LinearLayout secondaryButton = view.findViewById(R.id.wizard_fragment_page_secondary_button);
                primaryButton.setOnClickListener(nextPageClickListener);
                secondaryButton.setOnClickListener(closeClickListener);

                // This is the same secondary-button override as page 0, applied to the third
                // layout.
                switch (pageType)
                {
                    case "WizardFragment_AppIntroInfoOnly":
                    case "WizardFragment_AppIntroInfoOnlyNoHeadMapping":
                        secondaryButton.setOnClickListener(backPressClickListener);
                        break;
                    default:
                        break;
                }
                break;
            }

            case 3:
            {
                view = inflater.inflate(R.layout.app_wizard_info_fragment_4, container, false);
                LinearLayout primaryButton = view.findViewById(R.id.wizard_fragment_page_primary_button);
                TextView buttonText = view.findViewById(R.id.wizard_fragment_page_primary_button_text);
                LinearLayout secondaryButton = view.findViewById(R.id.wizard_fragment_page_secondary_button);
                // The primary button gets no listener until the page-type switch below chooses
                // one.
                secondaryButton.setOnClickListener(closeClickListener);

                // Three outcomes. With "WizardFragment_AppIntroInfoOnly", back plus head mapping.
                // With "…NoHeadMapping", back plus finish, using the page 3 button text. With any
                // other type, close plus next page.
                switch (pageType)
                {
                    case "WizardFragment_AppIntroInfoOnly":
                    {
                        secondaryButton.setOnClickListener(backPressClickListener);

                        // for head mapping
                        buttonText.setText(getString(R.string.wizard_page_4_button_text_head_tracking_template));
                        primaryButton.setOnClickListener(headMappingClickListener);
                        break;
                    }

                    case "WizardFragment_AppIntroInfoOnlyNoHeadMapping":
                    {
                        secondaryButton.setOnClickListener(backPressClickListener);

                        // continuing final page here
                        buttonText.setText(getString(R.string.wizard_page_3_button_text));
                        primaryButton.setOnClickListener(finishClickListener);
                        break;
                    }

                    default:
                    {
                        // setup the standard way of navigating to the next page
                        buttonText.setText(getString(R.string.wizard_page_4_button_text));
                        primaryButton.setOnClickListener(nextPageClickListener);
                        break;
                    }
                }
                break;
            }

            case 4:
            {
                view = inflater.inflate(R.layout.app_wizard_info_fragment_5, container, false);
                // final page, add head mapping button
                ImageView logoImage = view.findViewById(R.id.wizard_fragment_page_logo);
                LinearLayout primaryButton = view.findViewById(R.id.wizard_fragment_page_primary_button);
                TextView buttonText = view.findViewById(R.id.wizard_fragment_page_primary_button_text);
                LinearLayout secondaryButton = view.findViewById(R.id.wizard_fragment_page_secondary_button);
                // videoView must be set before setVideoPosition runs on the next lines, because
                // that method returns early when it is null.
                videoView = view.findViewById(R.id.wizard_fragment_page_videoview);

                buttonText.setText(getString(R.string.wizard_page_4_button_text_head_tracking_template));
                primaryButton.setOnClickListener(headMappingClickListener);
                secondaryButton.setOnClickListener(closeClickListener);
                // A start position of 0 is not above 0, so setVideoPosition seeks to 1 ms.
                setVideoPosition(0);

                // Only the video-only type changes this page. Any other type keeps the visible
                // head-mapping and close buttons and does not start playback here.
                switch (pageType)
                {
                    case "WizardFragment_AppIntroVideoOnly":
                    {
                        // For the video-only type, the logo and both buttons are hidden, and the
                        // completion listener finishes the captured activity once the clip ends.
                        videoView.setOnCompletionListener(new VideoCompletionListener(activity));
                        logoImage.setVisibility(View.GONE);
                        primaryButton.setVisibility(View.GONE);
                        secondaryButton.setVisibility(View.GONE);
                        // setVideoPosition has already set the video URI above, so start() has a
                        // source to play.
                        if (videoView != null && !videoView.isPlaying())
                            videoView.start();

                        break;
                    }

                    default:
                    {
                        break;
                    }
                }
                break;
            }

            case 5:
            {
                view = inflater.inflate(R.layout.app_wizard_info_hole_mapping_result_fragment, container, false);
                LinearLayout buttonLayout = view.findViewById(R.id.wizard_fragment_page_primary_button);
                TextView buttonText = view.findViewById(R.id.wizard_fragment_page_primary_button_text);
                LinearLayout empty = view.findViewById(R.id.wizard_fragment_page_secondary_button);
                // INVISIBLE hides the secondary button but keeps its space in the layout, unlike
                // GONE.
                empty.setVisibility(View.INVISIBLE);
                String buttonStr = getString(R.string.wizard_page_3_button_text);
                buttonText.setText(buttonStr);
                // The only button returns an HPC id of 0 and request code 2 to the caller through
                // resultClickListener.
                buttonLayout.setOnClickListener(resultClickListener);
                break;
            }

            case 6:
            {
                view = inflater.inflate(R.layout.app_wizard_info_hole_mapping_no_activation_fragment, container, false);
                LinearLayout buttonLayout = view.findViewById(R.id.wizard_fragment_page_primary_button);
                TextView buttonText = view.findViewById(R.id.wizard_fragment_page_primary_button_text);
                LinearLayout secondaryButton = view.findViewById(R.id.wizard_fragment_page_secondary_button);
                TextView secondaryText = view.findViewById(R.id.wizard_fragment_page_secondary_button_text);

                // This uses the resource-id overload of setText, so the string is resolved by the
                // TextView.
                buttonText.setText(R.string.wizard_no_activation_button_text);
                buttonLayout.setOnClickListener(resultClickListener);

                secondaryText.setText(R.string.wizard_no_activation_secondary_button_text);
                // On this layout the secondary button starts the head-mapping process rather than
                // closing.
                secondaryButton.setOnClickListener(headMappingClickListener);
                break;
            }

            case 10:
            {
                view = inflater.inflate(R.layout.app_wizard_info_fragment, container, false);
                TextView secondaryText = view.findViewById(R.id.wizard_fragment_page_secondary_text);
                secondaryText.setMovementMethod(LinkMovementMethod.getInstance());
                LinearLayout primaryButton = view.findViewById(R.id.wizard_fragment_page_primary_button);
                LinearLayout secondaryButton = view.findViewById(R.id.wizard_fragment_page_secondary_button);
                primaryButton.setOnClickListener(nextPageClickListener);
                // In the 10–13 pages the secondary button uses finishClickListener instead of the
                // close listener used on pages 0–3.
                secondaryButton.setOnClickListener(finishClickListener);
                break;
            }

            case 11:
            {
                view = inflater.inflate(R.layout.app_wizard_info_fragment_2, container, false);
                LinearLayout primaryButton = view.findViewById(R.id.wizard_fragment_page_primary_button);
                LinearLayout secondaryButton = view.findViewById(R.id.wizard_fragment_page_secondary_button);
                primaryButton.setOnClickListener(nextPageClickListener);
                secondaryButton.setOnClickListener(finishClickListener);
                break;
            }

            case 12:
            {
                view = inflater.inflate(R.layout.app_wizard_info_fragment_3, container, false);
                LinearLayout primaryButton = view.findViewById(R.id.wizard_fragment_page_primary_button);
                TextView buttonText = view.findViewById(R.id.wizard_fragment_page_primary_button_text);
                LinearLayout secondaryButton = view.findViewById(R.id.wizard_fragment_page_secondary_button);
                primaryButton.setOnClickListener(nextPageClickListener);
                secondaryButton.setOnClickListener(finishClickListener);

                // Only "WizardFragment_AppWalkthroughNoActivationPage" turns this into a last
                // page, where the primary button finishes with the page 3 text. Other types keep
                // the next-page action.
                switch (pageType)
                {
                    case "WizardFragment_AppWalkthroughNoActivationPage":
                        // continuing final page here

                        buttonText.setText(getString(R.string.wizard_page_3_button_text));
                        primaryButton.setOnClickListener(finishClickListener);
                        break;
                    default:
                        break;
                }
                break;
            }

            case 13:
            {
                view = inflater.inflate(R.layout.app_wizard_info_fragment_4, container, false);
                LinearLayout primaryButton = view.findViewById(R.id.wizard_fragment_page_primary_button);
                TextView buttonText = view.findViewById(R.id.wizard_fragment_page_primary_button_text);
                LinearLayout secondaryButton = view.findViewById(R.id.wizard_fragment_page_secondary_button);

                buttonText.setText(R.string.wizard_page_3_button_text);
                primaryButton.setOnClickListener(finishClickListener);
                // Both buttons finish the activity on this page.
                secondaryButton.setOnClickListener(finishClickListener);
                break;
            }

            default:
                break;
        }

        return view;
    }

    /**
     * Points videoView at the bundled raw resource through an android.resource URI and seeks to
     * startPos. A startPos of 5000 seeks to 5000 ms, while 0 or a negative value seeks to 1 ms.
     * Nothing happens if videoView is null or the fragment has no activity.
     */
    public void setVideoPosition(int startPos)
    {
        if(videoView != null)
        {
            Context context = getActivity();
            if(context != null)
            {
                // change to local video
                int resId = R.raw.wizard_intro_animation1;
                Uri videoUri = Uri.parse("android.resource://" + context.getPackageName() + "/" + resId);

                videoView.setVideoURI(videoUri);

                if(startPos > 0)
                    videoView.seekTo(startPos);
                else
                    videoView.seekTo(1);
            }
        }
    }

    // lifecycle callback: allows single setup again
    @Override
    public void onPause() {
        // This is set before super.onPause(), so it is in place by the time the base class
        // finishes pausing.
        SXFIDeviceManager.getInstance().singleSetupAllowed = true;
        // Pairs with onResume(), which turns singleSetupAllowed off.
        super.onPause();
    }

    // lifecycle callback: blocks single setup while the page is shown
    @Override
    public void onResume() {
        // The base resume runs first, then the analytics event and the flag below.
        super.onResume();

        // log complete tutorial event for first start tutorial only
        if (pageId == 3 && pageType.equals("WizardFragment_AppIntroInfoOnlyNoHeadMapping") && Common.getAnalytics() != null)
        {
            // The event is sent only on page 3 of the "…NoHeadMapping" intro type, and only when
            // Common.getAnalytics() returns an instance. Other pages and types log nothing.
            Common.getAnalytics().logEvent("tutorial_complete", null);
        }

        // Stays off until onPause() runs.
        SXFIDeviceManager.getInstance().singleSetupAllowed = false;
    }

}
