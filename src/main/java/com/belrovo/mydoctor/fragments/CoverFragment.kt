/*
 * Shows the cover screen: a greeting built from the user stored in shared preferences, shortcuts
 * to other screens, and two blog post slots. The two post requests are chained: onViewCreated asks
 * for the latest posts, the one-argument callback stores them and only then asks for the featured
 * post with the 'a' request type, and the two-argument callback stores that and calls bindPosts. A
 * non-200 reply at either step shows a Snackbar and stops the chain, so nothing is bound.
 */
package com.belrovo.mydoctor.fragments

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.support.design.widget.Snackbar
import android.support.v4.app.Fragment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import com.bumptech.glide.Glide
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.belrovo.mydoctor.AppResources
import com.belrovo.mydoctor.R
import com.belrovo.mydoctor.activities.DoctorsActivity
import com.belrovo.mydoctor.activities.SocialNetworksActivity
import com.belrovo.mydoctor.communication.ICommunicationCompleted
import com.belrovo.mydoctor.communication.WebService
import com.belrovo.mydoctor.communication.response.PostResponse
import com.belrovo.mydoctor.communication.response.Response
import com.belrovo.mydoctor.model.User

/**
 * Cover screen with the user greeting, shortcuts and the latest blog posts.
 */
class CoverFragment : Fragment(), ICommunicationCompleted {

    companion object {
        @JvmStatic
        fun newInstance() = CoverFragment()
    }

    /**
     * The hosting activity must implement this, because the new consultation click listener casts
     * the activity to it without a check.
     */
    interface OnCoverClickListener {
        fun openNewConsultation()
    }

    /* Utils */
    // Data bound to the fragment
    private var blogPosts: List<PostResponse> = ArrayList()
    /**
     * Holds at most one post, since its request asks for per_page=1.
     */
    private var featuredPosts: List<PostResponse> = ArrayList()

    // Get the latest blog posts
    private fun loadBlogPosts() {
        // The anonymous TypeToken subclass keeps the generic List<PostResponse> type at runtime so
        // the response can be deserialized as a list.
        val type = object : TypeToken<List<PostResponse>>() {}.type
        val webService = WebService(WebService.GET_TASK, this, getString(R.string.loading), type)
        // Asks for the two newest posts; _embed includes the embedded featured media that
        // bindPosts reads the thumbnail URL from.
        webService.execute(WebService.BLOG + "/wp-json/wp/v2/posts?per_page=2&_embed")
    }

    // Get the latest featured post
    private fun loadFeaturedPosts() {
        val type = object : TypeToken<List<PostResponse>>() {}.type
        val webService = WebService(WebService.GET_TASK, this, getString(R.string.loading),
                'a', type)
        webService.execute(WebService.BLOG + "/wp-json/wp/v2/posts?per_page=1&categories=3&_embed")
    }

    // Binds the blogPosts and featuredPosts to the fragment
    private fun bindPosts() {
        // The first slot always shows the newest post; the second slot avoids showing it again.
        if (blogPosts.isNotEmpty()) {
            requireView().findViewById<TextView>(AppResources.ResourceIds.textViewBlog1).text =
                    blogPosts[FIRST_POST].title?.rendered
            Glide.with(this)
                    .load(blogPosts[FIRST_POST].embededd?.featuredMedia?.get(0)?.media_details?.sizes?.thumbnail?.source_url)
                    .centerCrop()
                    .into(requireView().findViewById<ImageView>(AppResources.ResourceIds.imageViewBlog1))
            requireView().findViewById<LinearLayout>(AppResources.ResourceIds.linearBlog1)
                    .setOnClickListener {openUrl(blogPosts[FIRST_POST].link!!)}
        }
        requireView().findViewById<LinearLayout>(AppResources.ResourceIds.linearBlog2).let {
            val post: PostResponse
            // Example: blog post ids [10, 9] with featured [10] puts post 9 in the second slot,
            // while featured [7] puts post 7 there; with no featured post, post 9 is used.
            if (featuredPosts.isNotEmpty()) {
                if (featuredPosts[FIRST_POST].id == blogPosts[FIRST_POST].id)
                    // This return leaves bindPosts itself, not just the lambda, so with fewer than
                    // two posts the second slot keeps its layout defaults.
                    blogPosts.let{ if (it.size < 2) return else post = blogPosts[SECOND_POST]}
                else
                    post = featuredPosts[FIRST_POST]
            } else {
                blogPosts.let{ if (it.size < 2) return else post = blogPosts[SECOND_POST]}
            }
            requireView().findViewById<TextView>(AppResources.ResourceIds.textViewBlog2).text = post.title?.rendered
            Glide.with(this)
                    .load(post.embededd?.featuredMedia?.get(0)?.media_details?.sizes?.thumbnail?.source_url)
                    .centerCrop()
                    .into(requireView().findViewById<ImageView>(AppResources.ResourceIds.imageViewBlog2))
            // The listener captures the post chosen above, so a later bindPosts call replaces it
            // with the new choice.
            it.setOnClickListener {openUrl(post.link!!)}
        }
    }

    // The support library's Fragment has no requireView(); this gives the same view.
    private fun requireView(): View = view!!

    /**
     * Hands the link to whichever installed app handles ACTION_VIEW for that URI.
     */
    fun openUrl(url: String) {
        val intent = Intent(Intent.ACTION_VIEW)
        intent.data = Uri.parse(url)
        startActivity(intent)
    }


    /* Communication Completed method */

    override fun communicationCompleted(response: Response<*>?) {
        // Check the code to determine if there was an error
        if (response?.code != 200) {
            // Show an error Snackbar
            val mainView = this.activity!!.findViewById<View>(android.R.id.content)
            // 5000 is a custom duration in milliseconds rather than one of the Snackbar LENGTH
            // constants.
            val snackbar = Snackbar.make(mainView, getString(R.string.Error_ocurred), 5000)
            snackbar.show()
            return
        }
        // Store the posts and load the featured one
        blogPosts = response?.getObject() as List<PostResponse>
        // Only requested after the latest posts arrive, so bindPosts can compare the featured post
        // id with blogPosts.
        loadFeaturedPosts()
    }

    /**
     * The requestType is not checked here; the only request this fragment makes with a type
     * character is the featured one.
     */
    override fun communicationCompleted(response: Response<*>?, requestType: Char) {
        // Check the code to determine if there was an error
        if (response?.code != 200) {
            // Show an error Snackbar
            val mainView = this.activity!!.findViewById<View>(android.R.id.content)
            val snackbar = Snackbar.make(mainView, getString(R.string.Error_ocurred), 5000)
            snackbar.show()
            return
        }
        // Get the response and bind the posts
        featuredPosts = response!!.getObject() as List<PostResponse>
        // Both lists are set by this point, since this callback follows the chain started in
        // communicationCompleted.
        bindPosts()
    }


    /* Fragment life cycle methods */

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container.
        return inflater.inflate(R.layout.fragment_cover, container, false)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {

        // Get the user from the shared preferences
        val sharedPreferences = activity?.getSharedPreferences("userData", Context.MODE_PRIVATE)
        val gson = Gson()
        // The user is stored as a JSON string under the userInfo key of the userData preferences.
        val user: User = gson.fromJson(sharedPreferences?.getString("userInfo", ""), User::class.java)
        requireView().findViewById<TextView>(AppResources.ResourceIds.textViewName).text = String.format(getString(R.string.HiUser), user.name)

        // Set main view click listener
        requireView().findViewById<RelativeLayout>(AppResources.ResourceIds.relativeNewConsultation).setOnClickListener {
            (this.activity as OnCoverClickListener).openNewConsultation()
        }
        // This shortcut and the doctors shortcut below start their screens directly, while new
        // consultation goes through the host activity.
        requireView().findViewById<RelativeLayout>(AppResources.ResourceIds.relativeSocial).setOnClickListener {
            val intent = Intent(activity, SocialNetworksActivity::class.java)
            startActivity(intent)
        }
        requireView().findViewById<RelativeLayout>(AppResources.ResourceIds.relativeDoctors).setOnClickListener {
            val intent = Intent(activity, DoctorsActivity::class.java)
            startActivity(intent)
        }

        // Load the posts
        loadBlogPosts()

    }

}

// Indexes for first and second blog post
const val FIRST_POST = 0
/**
 * Positions in blogPosts and featuredPosts used by bindPosts.
 */
const val SECOND_POST = 1
