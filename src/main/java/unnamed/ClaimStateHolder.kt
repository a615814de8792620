package unnamed

/**
 * Tells which of Claim.Companion.ClaimState a claim is in.
 */
interface ClaimStateHolder {
    fun getClaimState(): Int
}
