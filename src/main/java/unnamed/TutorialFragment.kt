/*
 * One page of a tutorial pager. newInstance stores a page's content, image name and title in the
 * fragment arguments, onCreate reads them back into fields, and onCreateView binds them to the
 * page's views. Because the data lives in arguments, the framework restores it when it re-creates
 * the fragment. The page button opens the authentication screen in sign-in mode.
 */
package unnamed

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import it.zenvaza.unicabnl.R
import it.zenvaza.unicabnl.ui.authentication.activity.AuthenticationActivity
import kotlinx.android.synthetic.main.fragment_tutorial_pager.view.*

class TutorialFragment : BaseFragment() {
    // These fields stay null until onCreate runs, and also stay null if an argument is absent.
    private var description: String? = null
    private var thumbnail: String? = null
    private var title: String? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        description = arguments?.getString(ARG_PARAM_DESCRIPTION)
        thumbnail = arguments?.getString(ARG_PARAM_THUMBNAIL)
        title = arguments?.getString(ARG_PARAM_TITLE)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {

        val rootView = inflater.inflate(R.layout.fragment_tutorial_pager, container, false)
        // Views are reached through Kotlin synthetic properties on rootView, generated from the
        // ids in fragment_tutorial_pager.
        rootView.tutorial_button_item.setOnClickListener {
            // The intent gets the false flag and SIGN_IN mode added before it is started.
            startActivity(Intent(activity, AuthenticationActivity::class.java).also { intent ->
                AuthenticationActivity.putModeExtras(intent, false, AuthenticationFragment.Companion.AuthenticationMode.SIGN_IN)
            })
        }
        // thumbnail is a name that HtmlUtils.getDrawableId turns into a drawable id, using the
        // fragment's context.
        rootView.tutorial_background_image_item.setImageResource(HtmlUtils.getDrawableId(context, thumbnail))
        rootView.tutorial_description_item.text = description
        rootView.tutorial_title_item.text = title
        return rootView
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    companion object {
        private const val ARG_PARAM_DESCRIPTION = "description"
        private const val ARG_PARAM_THUMBNAIL = "thumbnail"
        private const val ARG_PARAM_TITLE = "title"

        /**
         * Build pages through this, not the constructor. The data then lands in arguments, which
         * the framework keeps when it re-creates the fragment through its no-argument constructor.
         */
        fun newInstance(page: TutorialPage) = TutorialFragment().apply {
            arguments = Bundle().apply {
                putString(ARG_PARAM_DESCRIPTION, page.content)
                putString(ARG_PARAM_THUMBNAIL, page.image)
                putString(ARG_PARAM_TITLE, page.title)
            }
        }
    }
}
