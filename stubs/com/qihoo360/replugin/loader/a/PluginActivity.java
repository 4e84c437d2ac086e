// Stand-in for the RePlugin host's plug-in activity base class, which the host program supplies.
// Here it is a plain androidx FragmentActivity so the plug-in's screens run under Robolectric.
package com.qihoo360.replugin.loader.a;

import androidx.fragment.app.FragmentActivity;

public class PluginActivity extends FragmentActivity {
}
