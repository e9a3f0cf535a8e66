/*
 * Candidate items that also report a fixed slot index through getPosition.
 */
package candidate2;

public abstract class CandidateTypedItem extends BaseCandidateItem {
    public abstract int getPosition();
}
