package cn.ixsarex.rights.viewer.evidence

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import androidx.fragment.app.DialogFragment

import cn.ixsarex.utils.SPUtils

import com.taldavo.tsa.R

/**
 * Shows a two-step guide overlay. Tapping the first image hides it and reveals the second. Tapping
 * the second stores the EVIDENCE_GUIDE flag through SPUtils and dismisses the dialog.
 */
class GuideDialogFragment : DialogFragment() {

    companion object {
        @JvmStatic
        fun newInstance(): GuideDialogFragment {
            // The transparent style is applied at construction because setStyle has to run before
            // the dialog is created.
            return GuideDialogFragment().apply {
                setStyle(
                    DialogFragment.STYLE_NORMAL,
                    R.style.AppTheme_TransparentDialog
                )
            }
        }

        /**
         * Preference key written as true only after the second guide image is tapped.
         */
        const val EVIDENCE_GUIDE = "evidence_guide"
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.dialog_fragment_guide, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        requireView().findViewById<ImageView>(R.id.guide1_image_view).setOnClickListener(object :
            View.OnClickListener {
            // The guide only moves forward; no handler makes the first image visible again.
            override fun onClick(v: View) {
                requireView().findViewById<ImageView>(R.id.guide1_image_view).visibility = View.GONE
                requireView().findViewById<ImageView>(R.id.guide2_image_view).visibility = View.VISIBLE
            }
        })

        requireView().findViewById<ImageView>(R.id.guide2_image_view).setOnClickListener(object :
            View.OnClickListener {
            override fun onClick(v: View) {
                SPUtils.put(context, EVIDENCE_GUIDE, true)
                dismiss()
            }
        })

    }
}
