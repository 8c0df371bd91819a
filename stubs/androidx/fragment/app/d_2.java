// Stand-in for AndroidX Fragment's obfuscated subclass d_2 (the app's fragments extend it).
package androidx.fragment.app;

public class d_2 extends Fragment {
}
