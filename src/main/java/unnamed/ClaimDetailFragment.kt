/*
 * Shows the details of one Claim passed in through the fragment arguments. newInstance stores the
 * claim in a Bundle under "claim", and mClaim reads it back lazily the first time onViewCreated
 * uses it. onViewCreated picks one of two field layouts by claimState. WITH_REFUND claims take
 * their data from claim.refund, and every other state takes it from claim.appointment. Both
 * layouts pass one header or label/value pair at a time to FieldViewFactory, with the
 * claim_detail_container view, in a fixed top-to-bottom order, and show a dash for most missing
 * values.
 */
package unnamed

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import it.zenvaza.unicabnl.R
import unnamed.Claim.Companion.ClaimState.WITH_REFUND

/**
 * Holds no state except mClaim, and builds its rows once each time the view is created.
 */
class ClaimDetailFragment : BaseFragment() {

  /**
   * Resolved on first access from the arguments Bundle. If the arguments are missing, the key is
   * absent or the stored object is not a Claim, the safe cast leaves this null and onViewCreated
   * adds nothing to the inflated layout.
   */
  private val mClaim: Claim? by lazy { arguments?.getSerializable("claim") as? Claim }

  /**
   * Inflates without attaching (attachToRoot is false) and leaves that to the fragment framework.
   * The claim rows are added later in onViewCreated, once requireView() can find
   * claim_detail_container.
   */
  override fun onCreateView(
    inflater: LayoutInflater,
    container: ViewGroup?,
    savedInstanceState: Bundle?
  ): View? = inflater.inflate(R.layout.fragment_claim_detail, container, false)

  /**
   * Each FieldViewFactory call gets the container through requireView(), so this must run while
   * the fragment's view exists. The order of the calls here is the order in which the rows are
   * built.
   */
  override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
    super.onViewCreated(view, savedInstanceState)

    // The block runs only for a non-null claim, so a fragment created with a null claim does no
    // work here.
    mClaim?.also { claim ->
      when (claim.claimState) {
        // Refund claims read every detail from claim.refund and add the amount and IBAN rows. The
        // else branch reads from claim.appointment and adds facility, date-time and doctor rows
        // instead. In both branches a null refund or appointment makes each safe call yield null,
        // so the rows still appear with a dash and the document counts fall back to zero.
        WITH_REFUND -> {

          val inflater = LayoutInflater.from(context)

          FieldViewFactory.createHeaderView(
            inflater,
            "",
            requireView().findViewById(R.id.claim_detail_container)
          )
          FieldViewFactory.createFieldView(
            inflater,
            R.string.claim_detail_title,
            claim.refund?.title ?: "-",
            requireView().findViewById(R.id.claim_detail_container)
          )
          FieldViewFactory.createFieldView(
            inflater,
            R.string.claim_detail_number,
            claim.claimCode ?: "-",
            requireView().findViewById(R.id.claim_detail_container)
          )
          FieldViewFactory.createFieldView(
            inflater,
            R.string.claim_detail_date,
            Claim.formatDate(claim.reportDate) ?: "-",
            requireView().findViewById(R.id.claim_detail_container)
          )
          FieldViewFactory.createFieldView(
            inflater,
            R.string.claim_detail_state,
            claim.performanceStatus ?: "-",
            requireView().findViewById(R.id.claim_detail_container)
          )
          // The amount gets a trailing euro sign through a string template. For example, an amount
          // whose toString is 120.5 shows as 120.5€, and a null amount shows a dash.
          FieldViewFactory.createFieldView(
            inflater,
            R.string.claim_detail_amount,
            claim.liquidationAmount?.let { "${it}€" } ?: "-",
            requireView().findViewById(R.id.claim_detail_container)
          )
          FieldViewFactory.createHeaderView(
            inflater,
            R.string.claim_detail_description,
            requireView().findViewById(R.id.claim_detail_container)
          )
          // The note text goes in the label position, with null as the value. The returned view
          // gets the refund-specific description listener, while the appointment branch uses
          // ClaimDescriptionClickListener.
          FieldViewFactory.createFieldView(
            inflater,
            claim.refund?.note ?: "-",
            null,
            requireView().findViewById(R.id.claim_detail_container)
          ).setOnClickListener(ClaimDescriptionAltClickListener)
          FieldViewFactory.createHeaderView(
            inflater,
            R.string.claim_detail_documents,
            requireView().findViewById(R.id.claim_detail_container)
          )

          // A null refund or a null certificates list counts as 0. Zero gets its own
          // no-certificate string because getQuantityString picks the plural form by locale rules,
          // and in English 0 falls under the "other" form rather than a zero form. For 3
          // certificates, quantity 3 selects the plural and 3 is also passed as the format
          // argument.
          val noOfCertificates = claim.refund?.certificates?.size ?: 0
          val formattedCertificates =
            if (noOfCertificates == 0) getString(R.string.claim_detail_attachments_no_certificate)
            else
              resources.getQuantityString(
                R.plurals.claim_detail_attachments_certificates_counter,
                noOfCertificates,
                noOfCertificates
              )

          FieldViewFactory.createFieldView(
            inflater,
            R.string.claim_detail_attachments_certificates,
            formattedCertificates,
            requireView().findViewById(R.id.claim_detail_container)
          )

          // Uses the same counting rule as certificates: a null list counts as 0 and shows the
          // dedicated no-prescription text.
          val noOfPrescriptions = claim.refund?.prescriptions?.size ?: 0
          val formattedPrescriptions =
            if (noOfPrescriptions == 0) getString(R.string.claim_detail_attachments_no_prescription)
            else
              resources.getQuantityString(
                R.plurals.claim_detail_attachments_prescriptions_counter,
                noOfPrescriptions,
                noOfPrescriptions
              )

          FieldViewFactory.createFieldView(
            inflater,
            R.string.claim_detail_attachments_prescriptions,
            formattedPrescriptions,
            requireView().findViewById(R.id.claim_detail_container)
          )

          // Invoices follow the same rule: 0 shows the no-invoice string, and any positive count
          // goes through the invoices counter plural.
          val noOfInvoices = claim.refund?.invoices?.size ?: 0
          val formattedInvoices =
            if (noOfInvoices == 0) getString(R.string.claim_detail_attachments_no_invoice)
            else
              resources.getQuantityString(
                R.plurals.claim_detail_attachments_invoices_counter,
                noOfInvoices,
                noOfInvoices
              )

          FieldViewFactory.createFieldView(
            inflater,
            R.string.claim_detail_attachments_invoices,
            formattedInvoices,
            requireView().findViewById(R.id.claim_detail_container)
          )

          // Refund claims list beneficiary, IBAN, telephone and email, and each falls back to a
          // dash when null.
          FieldViewFactory.createHeaderView(
            inflater,
            R.string.claim_detail_insured_data,
            requireView().findViewById(R.id.claim_detail_container)
          )
          FieldViewFactory.createFieldView(
            inflater,
            R.string.claim_detail_beneficiary,
            claim.refund?.beneficiary ?: "-",
            requireView().findViewById(R.id.claim_detail_container)
          )
          FieldViewFactory.createFieldView(
            inflater,
            R.string.claim_detail_iban,
            claim.refund?.iban ?: "-",
            requireView().findViewById(R.id.claim_detail_container)
          )
          FieldViewFactory.createFieldView(
            inflater,
            R.string.claim_detail_telephone,
            claim.refund?.telephone ?: "-",
            requireView().findViewById(R.id.claim_detail_container)
          )
          FieldViewFactory.createFieldView(
            inflater,
            R.string.claim_detail_email,
            claim.refund?.email ?: "-",
            requireView().findViewById(R.id.claim_detail_container)
          )
        }
        else -> {

          val inflater = LayoutInflater.from(context)

          FieldViewFactory.createHeaderView(
            inflater,
            "",
            requireView().findViewById(R.id.claim_detail_container)
          )
          // For every state other than WITH_REFUND, the title comes from the appointment and not
          // the refund.
          FieldViewFactory.createFieldView(
            inflater,
            R.string.claim_detail_title,
            claim.appointment?.title ?: "-",
            requireView().findViewById(R.id.claim_detail_container)
          )
          FieldViewFactory.createFieldView(
            inflater,
            R.string.claim_detail_number,
            claim.claimCode ?: "-",
            requireView().findViewById(R.id.claim_detail_container)
          )
          FieldViewFactory.createFieldView(
            inflater,
            R.string.claim_detail_date,
            Claim.formatDate(claim.reportDate) ?: "-",
            requireView().findViewById(R.id.claim_detail_container)
          )
          FieldViewFactory.createFieldView(
            inflater,
            R.string.claim_detail_state,
            claim.performanceStatus ?: "-",
            requireView().findViewById(R.id.claim_detail_container)
          )
          FieldViewFactory.createHeaderView(
            inflater,
            R.string.claim_detail_appointment,
            requireView().findViewById(R.id.claim_detail_container)
          )
          FieldViewFactory.createFieldView(
            inflater,
            R.string.claim_detail_facility,
            claim.appointment?.facilityName ?: "-",
            requireView().findViewById(R.id.claim_detail_container)
          )
          // This row has no dash fallback, unlike the others. What it shows for a null appointment
          // or date depends entirely on Claim.formatDateTime.
          FieldViewFactory.createFieldView(
            inflater,
            R.string.claim_detail_date_time,
            Claim.formatDateTime(claim.appointment?.appointmentDate),
            requireView().findViewById(R.id.claim_detail_container)
          )
          FieldViewFactory.createFieldView(
            inflater,
            R.string.claim_detail_doctor,
            claim.appointment?.doctor ?: "-",
            requireView().findViewById(R.id.claim_detail_container)
          )
          FieldViewFactory.createHeaderView(
            inflater,
            R.string.claim_detail_description,
            requireView().findViewById(R.id.claim_detail_container)
          )
          // This is the appointment description row. Like the refund branch, it puts the note in
          // the label position, but it attaches ClaimDescriptionClickListener.
          FieldViewFactory.createFieldView(
            inflater,
            claim.appointment?.note ?: "-",
            null,
            requireView().findViewById(R.id.claim_detail_container)
          ).setOnClickListener(ClaimDescriptionClickListener)
          FieldViewFactory.createHeaderView(
            inflater,
            R.string.claim_detail_documents,
            requireView().findViewById(R.id.claim_detail_container)
          )

          // Counting mirrors the refund branch but reads the lists from claim.appointment, so a
          // null appointment gives 0 for all three document types.
          val noOfCertificates = claim.appointment?.certificates?.size ?: 0
          val formattedCertificates =
            if (noOfCertificates == 0) getString(R.string.claim_detail_attachments_no_certificate)
            else
              resources.getQuantityString(
                R.plurals.claim_detail_attachments_certificates_counter,
                noOfCertificates,
                noOfCertificates
              )

          FieldViewFactory.createFieldView(
            inflater,
            R.string.claim_detail_attachments_certificates,
            formattedCertificates,
            requireView().findViewById(R.id.claim_detail_container)
          )

          val noOfPrescriptions = claim.appointment?.prescriptions?.size ?: 0
          val formattedPrescriptions =
            if (noOfPrescriptions == 0) getString(R.string.claim_detail_attachments_no_prescription)
            else
              resources.getQuantityString(
                R.plurals.claim_detail_attachments_prescriptions_counter,
                noOfPrescriptions,
                noOfPrescriptions
              )

          FieldViewFactory.createFieldView(
            inflater,
            R.string.claim_detail_attachments_prescriptions,
            formattedPrescriptions,
            requireView().findViewById(R.id.claim_detail_container)
          )

          val noOfInvoices = claim.appointment?.invoices?.size ?: 0
          val formattedInvoices =
            if (noOfInvoices == 0) getString(R.string.claim_detail_attachments_no_invoice)
            else
              resources.getQuantityString(
                R.plurals.claim_detail_attachments_invoices_counter,
                noOfInvoices,
                noOfInvoices
              )

          FieldViewFactory.createFieldView(
            inflater,
            R.string.claim_detail_attachments_invoices,
            formattedInvoices,
            requireView().findViewById(R.id.claim_detail_container)
          )

          // The appointment branch has no IBAN row. Only beneficiary, telephone and email follow.
          FieldViewFactory.createHeaderView(
            inflater,
            R.string.claim_detail_insured_data,
            requireView().findViewById(R.id.claim_detail_container)
          )
          FieldViewFactory.createFieldView(
            inflater,
            R.string.claim_detail_beneficiary,
            claim.appointment?.beneficiary ?: "-",
            requireView().findViewById(R.id.claim_detail_container)
          )
          FieldViewFactory.createFieldView(
            inflater,
            R.string.claim_detail_telephone,
            claim.appointment?.telephone ?: "-",
            requireView().findViewById(R.id.claim_detail_container)
          )
          FieldViewFactory.createFieldView(
            inflater,
            R.string.claim_detail_email,
            claim.appointment?.email ?: "-",
            requireView().findViewById(R.id.claim_detail_container)
          )
        }
      }
    }
  }

  override fun onDestroyView() {
    super.onDestroyView()
  }

  /**
   * A singleton listener attached to the description row of non-refund claims. As an object it
   * holds no reference to the fragment instance.
   */
  private object ClaimDescriptionClickListener : View.OnClickListener {
    override fun onClick(v: View?) {}
  }

  /**
   * The counterpart listener, attached only to the description row of WITH_REFUND claims.
   */
  private object ClaimDescriptionAltClickListener : View.OnClickListener {
    override fun onClick(v: View?) {}
  }

  companion object {
    /**
     * Accepts a null claim. The Bundle then holds null under "claim", and the new fragment shows
     * only its bare layout. The key string must stay identical to the one read by mClaim, or the
     * claim is never found.
     */
    fun newInstance(claim: Claim?) = ClaimDetailFragment().apply {
      // putSerializable requires Claim to be Serializable, and the value is read back with
      // getSerializable and a safe cast.
      arguments = Bundle().apply { putSerializable("claim", claim) }
    }
  }
}
