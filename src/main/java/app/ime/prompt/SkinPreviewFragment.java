/*
 * Shows a full-screen keyboard preview for one skin, with a text field, a title and a row of share
 * icons. In onViewCreated it builds the views and stores skin preferences, then keeps asking the
 * input method to show the soft keyboard and starts a PopAnimator, whose onFinished callback
 * reveals the icons, title and action bar. A share click sends statistics chosen by mode and skin
 * kind, then passes the skin to Skin.download with a target package string and this fragment as
 * the ShareListener, and then dismisses the preview. Dismissal removes the fragment registered
 * under TAG, hides the keyboard and tells the host activity to restore itself. The started flag is
 * shared by onViewCreated, onStop and the keyboard retry runnable.
 */
package app.ime.prompt;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;

import app.share.ShareImageHelper;
import app.share.ShareListener;
import app.suggestion.VerticalImageSpan;
import app.ui.color.PopAnimator;

import com.baidu.simeji.App;
import com.baidu.simeji.common.statistic.StatisticManager2;
import com.baidu.simeji.common.util.ExternalStrageUtil;
import com.baidu.simeji.components.BaseFragment;
import com.baidu.simeji.self.SelfActivity;
import com.baidu.simeji.skins.SkinIndexActivity;
import com.baidu.simeji.skins.data.BuiltinSkinLoader;
import com.baidu.simeji.sticker.widget.SoftKeyboardListenLayout;
import com.baidu.simeji.theme.BuiltInTheme;
import com.baidu.simeji.widget.CustomEmojiEditText;
import com.facemoji.lite.indian.R;

import app.permission.PermissionUtils;
import prefs.UserPreference;
import skin.DefaultSkin;
import skin.PackageSkin;
import skin.Skin;
import util.Logger;
import util.ToastHelper;

/**
 * Full-screen keyboard preview with a text field and share icons. The mode, title, skin and start
 * flags must be set through the setters before the view is created, because initViews and onViewCreated read
 * them only once.
 */
public class SkinPreviewFragment extends BaseFragment implements
    View.OnClickListener, ShareListener, PopAnimator.OnFinishListener {
  /**
   * dismissPreview looks the fragment up under this tag, so a fragment added under another tag is
   * never removed; it is also used as the log tag.
   */
  public static final String TAG = "m";
  /**
   * Shared by every instance; it carries both the keyboard retry runnable and the delayed
   * dismissal of the PopAnimator.
   */
  private static final Handler handler = new Handler();
  private RelativeLayout actionBarLayout;
  private View titleContainer;
  private CustomEmojiEditText editText;
  private PopAnimator animHelper;
  private ImageView clearButton;
  /**
   * Both mode flags only choose which statistics events are sent. customerMode is tested first, so
   * when both are true the download-mode events never fire.
   */
  private boolean downloadMode;
  private boolean customerMode;
  /**
   * When false, onViewCreated still creates the PopAnimator but never calls show on it.
   */
  private boolean autoStart = true;
  /**
   * Set only in onFinished; until then the layout listener skips its title-position check.
   */
  private boolean shown;
  private TextWatcher textWatcher;
  private ViewGroup iconContainer;

  /**
   * Skin that is previewed and shared. If it is still null when initViews runs, it is replaced by
   * a default built-in skin.
   */
  private Skin shareItem;
  /**
   * Remembers the clicked icon so that onSuccess, which is called later through ShareListener, can
   * map it to the same tag string.
   */
  private int lastClickedId;
  /**
   * Written to the "key_skin_apply" preference by applySkinSettings; when false, the animation
   * count preference is also reset to 0.
   */
  private boolean skinApplied;
  /**
   * Hides whichever title initViews shows, either the customer title or the download title.
   */
  private boolean hideTitles;
  /**
   * True from construction and from onViewCreated until onStop; the keyboard retry loop stops
   * rescheduling once it is false.
   */
  private boolean started;

  /**
   * Repeats the field defaults, so both mode flags stay false until their setters are called.
   */
  public SkinPreviewFragment() {
    super();
    this.customerMode = false;
    this.downloadMode = false;
    this.autoStart = true;
    this.started = true;
  }

  /**
   * Tells the host to restore its own screen after the preview is removed. Only SkinIndexActivity
   * and SelfActivity hosts get a callback; any other host is left unchanged.
   */
  private void closeHostActivity() {
    FragmentActivity activity = getActivity();
    if (activity != null && activity instanceof SkinIndexActivity) {
      ((SkinIndexActivity) activity).onIndexReset();
    } else if (activity != null && activity instanceof SelfActivity) {
      ((SelfActivity) activity).refreshSkinFragment();
    }
  }

  /**
   * For every known icon, customerMode sends one event id based on the skin kind: getType() 1
   * pairs it with 100097, while PackageSkin and DefaultSkin pair it with 100092. A skin matching
   * none of these sends nothing. Outside customerMode, events are sent only when downloadMode is
   * false.
   */
  private void onShareClicked(View v) {
    lastClickedId = v.getId();
    String tag = "";
    // With no skin there is nothing to share, so the click only dismisses the preview;
    // lastClickedId has already been recorded.
    if (shareItem == null) {
      dismissPreview(true);
      return;
    }
    // 获得皮肤的名字
    String name = shareItem.getName(App.requireInstance());
    // An id not listed below leaves tag empty and calls no download, but the preview is still
    // dismissed at the end.
    switch (v.getId()) {
      case R.id.share_fab_fb:
        if (customerMode) {
          if (shareItem.getType() == 1) {
            StatisticManager2.sendEvent(200023, name);
            StatisticManager2.onEvent(100097);
          } else if (shareItem instanceof PackageSkin) {
            StatisticManager2.sendEvent(200027, name);
            StatisticManager2.onEvent(100092);
          } else if (shareItem instanceof DefaultSkin) {
            StatisticManager2.sendEvent(200184, name);
            StatisticManager2.onEvent(100092);
          }
        } else if (!downloadMode) {
          StatisticManager2.sendEvent(200040, name);
          StatisticManager2.onEvent(100092);
        }
        // Passing this as the listener makes the share result come back to onSuccess or onFailure.
        // The string argument selects the target app package.
        shareItem.download(getContext(), "com.facebook.katana", this);
        tag = "sfb";
        break;
      case R.id.share_fab_messenger:
        if (customerMode) {
          if (shareItem.getType() == 1) {
            StatisticManager2.sendEvent(200162, name);
            StatisticManager2.onEvent(100097);
          } else if (shareItem instanceof PackageSkin) {
            StatisticManager2.sendEvent(200163, name);
            StatisticManager2.onEvent(100092);
          } else if (shareItem instanceof DefaultSkin) {
            StatisticManager2.sendEvent(200185,
                name);
            StatisticManager2.onEvent(100092);
          }
        } else if (!downloadMode) {
          StatisticManager2.sendEvent(200164, name);
          StatisticManager2.onEvent(100092);
        }
        shareItem.download(getContext(), "com.facebook.orca", this);
        tag = "messenger";
        break;
      case R.id.share_fab_whatsapp:
        if (customerMode) {
          if (shareItem.getType() == 1) {
            StatisticManager2.sendEvent(200025, name);
            StatisticManager2.onEvent(100097);
          } else if (shareItem instanceof PackageSkin) {
            StatisticManager2.sendEvent(200029, name);
            StatisticManager2.onEvent(100092);
          } else if (shareItem instanceof DefaultSkin) {
            StatisticManager2.sendEvent(200183,
                name);
            StatisticManager2.onEvent(100092);
          }
        } else if (!downloadMode) {
          StatisticManager2.sendEvent(200042, name);
          StatisticManager2.onEvent(100092);
        }
        shareItem.download(getContext(), "com.whatsapp", this);
        tag = "whatsapp";
        break;
      case R.id.share_fab_instagram:
        if (customerMode) {
          if (shareItem.getType() == 1) {
            StatisticManager2.sendEvent(200026, name);
            StatisticManager2.onEvent(100097);
          } else if (shareItem instanceof PackageSkin) {
            StatisticManager2.sendEvent(200030, name);
            StatisticManager2.onEvent(100092);
          } else if (shareItem instanceof DefaultSkin) {
            StatisticManager2.sendEvent(200181, name);
            StatisticManager2.onEvent(100092);
          }
        } else if (!downloadMode) {
          StatisticManager2.sendEvent(200043, name);
          StatisticManager2.onEvent(100092);
        }
        shareItem.download(getContext(), "com.instagram.android", this);
        tag = "ins";
        break;
      case R.id.share_fab_twitter:
        if (customerMode) {
          if (shareItem.getType() == 1) {
            StatisticManager2.sendEvent(200024, name);
            StatisticManager2.onEvent(100097);
          } else if (shareItem instanceof PackageSkin) {
            StatisticManager2.sendEvent(200028, name);
            StatisticManager2.onEvent(100092);
          } else if (shareItem instanceof DefaultSkin) {
            StatisticManager2.sendEvent(200182, name);
            StatisticManager2.onEvent(100092);
          }
        } else if (!downloadMode) {
          StatisticManager2.sendEvent(200041, name);
          StatisticManager2.onEvent(100092);
        }
        shareItem.download(getContext(), "com.twitter.android", this);
        tag = "twitter";
        break;
      case R.id.share_fab_snapchat:
        if (customerMode) {
          if (shareItem.getType() == 1) {
            StatisticManager2.sendEvent(200165, name);
            StatisticManager2.onEvent(100097);
          } else if (shareItem instanceof PackageSkin) {
            StatisticManager2.sendEvent(200166, name);
            StatisticManager2.onEvent(100092);
          } else if (shareItem instanceof DefaultSkin) {
            StatisticManager2.sendEvent(200186, name);
            StatisticManager2.onEvent(100092);
          }
        } else if (!downloadMode) {
          StatisticManager2.sendEvent(200167, name);
          StatisticManager2.onEvent(100092);
        }
        shareItem.download(getContext(), "com.snapchat.android", this);
        tag = "snapchat";
        break;
      case R.id.share_fab_kik:
        if (customerMode) {
          if (shareItem.getType() == 1) {
            StatisticManager2.sendEvent(200168, name);
            StatisticManager2.onEvent(100097);
          } else if (shareItem instanceof PackageSkin) {
            StatisticManager2.sendEvent(200169, name);
            StatisticManager2.onEvent(100092);
          } else if (shareItem instanceof DefaultSkin) {
            StatisticManager2.sendEvent(200187, name);
            StatisticManager2.onEvent(100092);
          }
        } else if (!downloadMode) {
          StatisticManager2.sendEvent(200170, name);
          StatisticManager2.onEvent(100092);
        }
        shareItem.download(getContext(), "kik.android", this);
        tag = "kik";
        break;
      // The two skype ids send the same event ids and the same tag, so the statistics cannot tell
      // them apart.
      case R.id.share_fab_skype_polaris:
        if (customerMode) {
          if (shareItem.getType() == 1) {
            StatisticManager2.sendEvent(200171, name);
            StatisticManager2.onEvent(100097);
          } else if (shareItem instanceof PackageSkin) {
            StatisticManager2.sendEvent(200172, name);
            StatisticManager2.onEvent(100092);
          } else if (shareItem instanceof DefaultSkin) {
            StatisticManager2.sendEvent(200188, name);
            StatisticManager2.onEvent(100092);
          }
        } else if (!downloadMode) {
          StatisticManager2.sendEvent(200173, name);
          StatisticManager2.onEvent(100092);
        }
        shareItem.download(getContext(), "com.skype.polaris", this);
        tag = "skype";
        break;
      case R.id.share_fab_skype_raider:
        if (customerMode) {
          if (shareItem.getType() == 1) {
            StatisticManager2.sendEvent(200171, name);
            StatisticManager2.onEvent(100097);
          } else if (shareItem instanceof PackageSkin) {
            StatisticManager2.sendEvent(200172, name);
            StatisticManager2.onEvent(100092);
          } else if (shareItem instanceof DefaultSkin) {
            StatisticManager2.sendEvent(200188, name);
            StatisticManager2.onEvent(100092);
          }
        } else if (!downloadMode) {
          StatisticManager2.sendEvent(200173, name);
          StatisticManager2.onEvent(100092);
        }
        shareItem.download(getContext(), "com.skype.raider", this);
        tag = "skype";
        break;
      case R.id.share_fab_more:
        if (customerMode) {
          if (shareItem.getType() == 1) {
            StatisticManager2.sendEvent(200174, name);
            StatisticManager2.onEvent(100097);
          } else if (shareItem instanceof PackageSkin) {
            StatisticManager2.sendEvent(200175, name);
            StatisticManager2.onEvent(100092);
          } else if (shareItem instanceof DefaultSkin) {
            StatisticManager2.sendEvent(200189, name);
            StatisticManager2.onEvent(100092);
          }
        } else if (!downloadMode) {
          StatisticManager2.sendEvent(200176, name);
          StatisticManager2.onEvent(100092);
        }
        // The "more" and "share" icons pass the same "PACKAGE_MORE" value to download and differ
        // only in their event ids and tag.
        shareItem.download(getContext(), "PACKAGE_MORE", this);
        tag = "more";
        break;
      case R.id.share_fab_share:
        if (customerMode) {
          if (shareItem.getType() == 1) {
            StatisticManager2.sendEvent(200177, name);
            StatisticManager2.onEvent(100097);
          } else if (shareItem instanceof PackageSkin) {
            StatisticManager2.sendEvent(200178, name);
            StatisticManager2.onEvent(100092);
          } else if (shareItem instanceof DefaultSkin) {
            StatisticManager2.sendEvent(200190, name);
            StatisticManager2.onEvent(100092);
          }
        } else if (!downloadMode) {
          StatisticManager2.sendEvent(200179, name);
          StatisticManager2.onEvent(100092);
        }
        shareItem.download(getContext(), "PACKAGE_MORE", this);
        tag = "share";
        break;
    }

    // This extra event fires only for a DefaultSkin whose name equals skinNames[4]. The length
    // check keeps that index in range: with four names the condition is false before the array is
    // read. tag is whatever the switch set, and it is empty for an unknown id.
    if (shareItem instanceof DefaultSkin && BuiltinSkinLoader.skinNames.length >= 5 &&
        name.equals(BuiltinSkinLoader.skinNames[4])) {
      if (customerMode) {
        StatisticManager2.sendEvent(200485, tag);
      } else if (downloadMode) {
        StatisticManager2.sendEvent(200486, tag);
      }
    }

    // Passing true stores key_hide_keyboard before the fragment is removed; the share itself
    // continues through the listener callbacks.
    dismissPreview(true);
  }

  private void refreshHostActivity() {
    FragmentActivity activity = getActivity();
    if (activity != null && activity instanceof SkinIndexActivity) {
      ((SkinIndexActivity) activity).onFragmentChanged();
    } else if (activity != null && activity instanceof SelfActivity) {
      ((SelfActivity) activity).pauseSkinFragment();
    }
  }

  /**
   * emo true also stores the key_hide_keyboard preference; the keyboard-shown callback and onStop
   * pass false and leave it unchanged. A detached fragment has no context and returns immediately.
   * Views are removed only for SkinIndexActivity or SelfActivity hosts.
   */
  private void dismissPreview(boolean emo) {
    Context context = getContext();
    if (context == null) {
      return;
    }
    if (emo) {
      UserPreference.putBoolean(context,
          "key_hide_keyboard", true);
    }
    FragmentActivity activity = getActivity();
    if (activity != null
        && (activity instanceof SkinIndexActivity || activity instanceof SelfActivity)) {
      SkinPreviewFragment fragment = (SkinPreviewFragment) (activity instanceof SkinIndexActivity
          ? ((SkinIndexActivity) activity).getSupportFragmentManager()
          : ((SelfActivity) activity).getSupportFragmentManager()).findFragmentByTag(SkinPreviewFragment.TAG);
      if (fragment != null) {
        // commitAllowingStateLoss lets the removal go through even when called from onStop after
        // the state has been saved, where a plain commit would throw IllegalStateException.
        getActivity().getSupportFragmentManager().beginTransaction().remove(fragment).commitAllowingStateLoss();
      }
      hideKeyboardAndActionBar();
      closeHostActivity();
    }
  }

  /**
   * editText, clearButton and the containers are assigned here and used later by
   * applySkinSettings, onFinished and hideKeyboardAndActionBar, so this method must run first.
   */
  private void initViews(final View rootView) {
    // A tap that reaches the root view hides the keyboard and dismisses the preview with the
    // hide-keyboard preference set.
    rootView.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        UserPreference.putBoolean(getContext(),
            "key_hide_keyboard", true);
        InputMethodManager imm = (InputMethodManager) editText.getContext()
            .getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
        dismissPreview(true);
      }
    });
    actionBarLayout = rootView.findViewById(R.id.action_bar_edit_layout);
    iconContainer = rootView.findViewById(R.id.icon_container);
    titleContainer = rootView.findViewById(R.id.title_container);
    clearButton = rootView.findViewById(R.id.action_bar_x);
    clearButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        editText.setText("");
      }
    });

    // The clear button is visible only while the field holds text; onTextChanged receives the new
    // content, so an empty field gives GONE.
    textWatcher = new TextWatcher() {
      @Override
      public void onTextChanged(CharSequence s, int start, int before, int count) {
        clearButton.setVisibility(s.length() > 0 ? View.VISIBLE : View.GONE);
      }

      @Override
      public void beforeTextChanged(CharSequence s, int start, int count, int after) {
      }

      @Override
      public void afterTextChanged(Editable s) {
      }
    };
    editText = rootView.findViewById(R.id.action_bar_edit);
    editText.addTextChangedListener(textWatcher);
    // customer is computed before the null fallback further down, so a missing skin always gets
    // the download title.
    boolean customer = shareItem != null && shareItem.getType() == 1;
    ShareImageHelper.addShareIcons((LinearLayout) rootView.findViewById(
        R.id.icon_container), getContext(), this, false);
    if (customer) {
      String custom = getResources().getString(R.string.skin_keyboard_preview_text_custom);
      // lastIndexOf finds the last "%1$s" placeholder, and the span covers its 4 characters so the
      // emoji drawable is drawn in their place. For example, "Try %1$s now" gives i = 4 and a span
      // from 4 to 8. Without a placeholder, the text is shown plain.
      int i = custom.lastIndexOf("%1$s");
      SpannableString spannable = new SpannableString(custom);
      if (i != -1) {
        spannable.setSpan(new VerticalImageSpan(getResources().getDrawable(
                R.drawable.share_theme_emoji2)),
                i, i + 4, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
      }
      TextView title = rootView.findViewById(R.id.customer_title);
      title.setText(spannable);
      title.setVisibility(hideTitles ? View.GONE : View.VISIBLE);
    } else {
      rootView.findViewById(R.id.download_title).setVisibility(hideTitles ? View.GONE : View.VISIBLE);
    }

    // Copied into a final local so the anonymous layout listener can read it.
    final boolean finalCustom = customer;
    // The cast requires the inflated layout root to be a SoftKeyboardListenLayout.
    SoftKeyboardListenLayout l = ((SoftKeyboardListenLayout) rootView);
    // When the layout reports that the soft keyboard is shown, the preview is dismissed without
    // writing the hide-keyboard preference.
    l.setOnSoftKeyboardListener(new SoftKeyboardListenLayout.EmptyOnSoftKeyboardListener() {
      @Override
      public void onKeyboardShown() {
        super.onKeyboardShown();
        dismissPreview(false);
      }
    });

    // After the animation has finished, each layout pass reads the visible title's screen
    // position. A negative y, such as -40, hides the title and icons; they use INVISIBLE rather
    // than GONE, so they keep their space. A y of 120 shows them again.
    l.addOnLayoutListener(new SoftKeyboardListenLayout.OnLayoutListener() {
      @Override
      public void onLayout2(boolean changed, int left, int top, int right, int bottom) {
        if (!shown) {
          return;
        }
        int[] output = new int[2];
        rootView.findViewById(finalCustom ? R.id.customer_title
            : R.id.download_title)
            .getLocationOnScreen(output);
        Logger.debugTag(TAG, "" + output[0] + ":"
            + output[1]);
        if (output[1] < 0) {
          titleContainer.setVisibility(View.INVISIBLE);
          iconContainer.setVisibility(View.INVISIBLE);
        } else {
          titleContainer.setVisibility(View.VISIBLE);
          iconContainer.setVisibility(View.VISIBLE);
        }
      }
    });
    // 如果没有传进来 skin 那么使用默认的皮肤

    if (shareItem == null) {
      // The fallback uses the default theme name, and event 100709 records that no skin was
      // supplied.
      shareItem = new DefaultSkin(BuiltInTheme.getDefaultThemeName(), 0, 0, 0, "");
      StatisticManager2.onEvent(100709);
    }

    // 统计内置皮肤预览操作
    String name = shareItem.getName(App.requireInstance());
    // A preview event for the same fifth built-in skin, sent only in customerMode or downloadMode.
    if (shareItem instanceof DefaultSkin && BuiltinSkinLoader.skinNames.length >= 5 &&
        name.equals(BuiltinSkinLoader.skinNames[4])) {
      if (customerMode) {
        StatisticManager2.onEvent(100682);
      } else if (downloadMode) {
        StatisticManager2.onEvent(100683);
      }
    }
  }

  /**
   * Returns the result of InputMethodManager.showSoftInput; false means the request was not
   * accepted, which drives the retry in applySkinSettings.
   */
  private boolean showKeyboard() {
    InputMethodManager imm = (InputMethodManager) editText.getContext()
        .getSystemService(
            Context.INPUT_METHOD_SERVICE);
    return imm.showSoftInput(editText, 0);
  }

  /**
   * Relies on editText from initViews, so it must run after that method.
   */
  private void applySkinSettings() {
    UserPreference.putBoolean(getContext(),
        "key_skin_apply", skinApplied);
    if (!skinApplied) {
      UserPreference.putInt(getContext(),
          "key_skin_animation_count", 0);
    }
    // Clearing the text also fires the watcher, which hides the clear button.
    editText.setText("");
    editText.setFocusable(true);
    editText.setFocusableInTouchMode(true);
    editText.requestFocus();

    // The first attempt can fail while the field is not ready yet. The retry runs every 300 ms
    // until a call succeeds or started is cleared. started is read only after a failed call, so
    // one retry always runs.
    if (!showKeyboard()) {
      // post a runnable to show input.
      handler.postDelayed(new Runnable() {
        @Override
        public void run() {
          if (!showKeyboard()) {
            if (!started) {
              return;
            }
            // Reposts this same runnable, so there is only ever one chain of retries 300 ms apart.
            handler.postDelayed(this, 300);
          }
        }
      }, 300);
    }
  }

  /**
   * Inflated without attaching, so the fragment manager adds the view to its container.
   */
  @Nullable
  @Override
  public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
      @Nullable Bundle savedInstanceState) {
    Logger.debugTag(TAG, "onCreateView");
    return inflater.inflate(R.layout.layout_keyboard_preview, container, false);
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    Logger.debugTag(TAG, "onDestroy");
  }

  /**
   * Unregisters the watcher added in initViews. An exception from animHelper.dismiss is logged
   * instead of being rethrown.
   */
  @Override
  public void onDestroyView() {
    super.onDestroyView();
    Logger.debugTag(TAG, "onDestroyView");

    editText.removeTextChangedListener(textWatcher);
    try {
      if (animHelper != null) {
        animHelper.dismiss();
      }
    } catch (Exception e) {
      Logger.error(e.getMessage());
    }
  }

  /**
   * Returns early if either array is null, and otherwise hands every result to ExternalStrageUtil
   * first. Only request code 105 is handled further here, and only grantResults[0] is checked. A
   * toast appears on every denial.
   */
  @Override
  public void onRequestPermissionsResult(int requestCode, String[] permissions,
      int[] grantResults) {
    super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    if (permissions == null || grantResults == null) {
      return;
    }
    ExternalStrageUtil.onStoragePermissionResult(App.requireInstance(),
        requestCode, permissions, grantResults);
    if (requestCode == 105) {
      if (grantResults.length > 0 && grantResults[0]
          != PackageManager.PERMISSION_GRANTED) {
        // no rationale to show any more: remember the lasting denial
        if (!androidx.core.app.ActivityCompat.shouldShowRequestPermissionRationale(
            getActivity(), PermissionUtils.storagePermission)) {
          UserPreference.putBoolean(
              App.requireInstance(), "no_storage_permission_warning", true);
        }
        Toast.makeText(App.requireInstance(), App.requireInstance().getText(
            R.string.permission_external_storage_denied), Toast.LENGTH_LONG).show();
      }
    }

  }

  @Override
  public void onStop() {
    super.onStop();
    Logger.debugTag(TAG, "onStop");
    // Clearing started stops the keyboard retry loop started in applySkinSettings.
    started = false;
    dismissPreview(false);
  }

  /**
   * started is set before applySkinSettings so the retry loop can run. initViews must come first
   * because it assigns editText and fills a null shareItem. Event 130 is checked before that
   * fallback, so it counts only skins that were passed in. animHelper stays null until the end of
   * this method, which is why onDestroyView checks it.
   */
  @Override
  public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    Logger.debugTag(TAG, "onViewCreated");
    started = true;
    if (shareItem != null) {
      StatisticManager2.onEvent(130);
    }

    initViews(view);
    applySkinSettings();

    refreshHostActivity();
    animHelper = new PopAnimator(getContext(), this);
    if (autoStart) {
      animHelper.show();
    }
  }

  /**
   * Maps lastClickedId back to the tag that onShareClicked used; an unknown id leaves tag empty.
   * An event is sent only for the fifth built-in skin, in customer or download mode.
   */
  @Override
  public void onSuccess() {
    String name = shareItem.getName(App.requireInstance());
    String tag = "";
    switch (lastClickedId) {
      case R.id.share_fab_fb:
        tag = "sfb";
        break;
      case R.id.share_fab_messenger:
        tag = "messenger";
        break;
      case R.id.share_fab_more:
        tag = "more";
        break;
      case R.id.share_fab_whatsapp:
        tag = "whatsapp";
        break;
      case R.id.share_fab_instagram:
        tag = "ins";
        break;
      case R.id.share_fab_twitter:
        tag = "twitter";
        break;
      case R.id.share_fab_snapchat:
        tag = "snapchat";
        break;
      case R.id.share_fab_kik:
        tag = "kik";
        break;
      case R.id.share_fab_skype_polaris:
        tag = "skype";
        break;
      case R.id.share_fab_skype_raider:
        tag = "skype";
        break;
      case R.id.share_fab_share:
        tag = "share";
        break;
    }

    if (shareItem instanceof DefaultSkin && BuiltinSkinLoader.skinNames.length >= 5
        && name.equals(BuiltinSkinLoader.skinNames[4])) {
      if (customerMode) {
        StatisticManager2.sendEvent(
            200487, tag);
      } else if (downloadMode) {
        StatisticManager2.sendEvent(
            200488, tag);
      }
    }
  }

  /**
   * Dereferences views assigned in initViews, so it must not be called before onViewCreated.
   */
  public void hideKeyboardAndActionBar() {
    actionBarLayout.setVisibility(View.GONE);
    editText.clearFocus();
    InputMethodManager imm = (InputMethodManager) editText.getContext()
        .getSystemService(Context.INPUT_METHOD_SERVICE);
    imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
  }

  /**
   * Forwards every click to onShareClicked, which dismisses the preview even for ids it does not
   * recognize.
   */
  @Override
  public void onClick(View v) {
    onShareClicked(v);
  }

  /**
   * Records the failure message and shows a toast; the preview has already been dismissed by
   * onShareClicked.
   */
  @Override
  public void onFailure(String message) {
    StatisticManager2.sendEvent(200429, message);
    ToastHelper.getInstance().showResource(R.string.gallery_share_no_app);
  }

  /**
   * Sets shown so the layout listener starts its position checks, and dismisses the animator 650
   * ms later. Every icon starts its fade-scale animation in the same pass, and the title fades in
   * while the action bar appears at once.
   */
  @Override
  public void onFinished() {
    shown = true;
    handler.postDelayed(new Runnable() {
      @Override
      public void run() {
        animHelper.dismiss();
      }
    }, 650);
    iconContainer.setVisibility(View.VISIBLE);
    for (int i = 0; i < iconContainer.getChildCount(); ++i) {
      View item = iconContainer.getChildAt(i);
      PopAnimator.startFadeScaleIn(item).start();
    }

    titleContainer.setVisibility(View.VISIBLE);
    actionBarLayout.setVisibility(View.VISIBLE);
    PopAnimator.createAlphaAnimator(titleContainer, 200, 0, 0f, 1f).start();
  }

  /**
   * Customer mode takes precedence over download mode whenever statistics events are chosen.
   */
  public void setCustomerMode(boolean customerMode) {
    this.customerMode = customerMode;
  }

  public void setHideTitles(boolean hideTitles) {
    this.hideTitles = hideTitles;
  }

  public void setDownloadMode(boolean downloadMode) {
    this.downloadMode = downloadMode;
  }

  /**
   * Stored into the "key_skin_apply" preference by applySkinSettings when the view is created.
   */
  public void setSkinApplied(boolean skinApplied) {
    this.skinApplied = skinApplied;
  }

  /**
   * Pass false to keep the PopAnimator from being shown when the view is created.
   */
  public void setAutoStart(boolean autoStart) {
    this.autoStart = autoStart;
  }

  /**
   * Null is accepted; initViews then substitutes a default built-in skin.
   */
  public void setShareItem(Skin shareItem) {
    this.shareItem = shareItem;
  }
}
