/*
 * Mutable holder for the five string fields of a fee check, each set and read through plain
 * accessors with no validation, so any field left unset stays null.
 */
package gh.com.payswitch.thetellerandroid;

public class FeeCheckRequestBody {

        /**
         * Kept as a String, so callers choose the amount's format. Nothing here parses it.
         */
        private String amount;
        private String card6;
        private String currency;
        private String PBFPubKey;
        private String ptype;

        public String getAmount() {
            return amount;
        }

        public String getCard6() {
            return card6;
        }

        public String getCurrency() {
            return currency;
        }

        public String getPBFPubKey() {
            return PBFPubKey;
        }

        public String getPtype() {
            return ptype;
        }

        public void setAmount(String amount) {
            this.amount = amount;
        }

        public void setCard6(String card6) {
            this.card6 = card6;
        }

        public void setCurrency(String currency) {
            this.currency = currency;
        }

        public void setPBFPubKey(String PBFPubKey) {
            this.PBFPubKey = PBFPubKey;
        }

        public void setPtype(String ptype) {
            this.ptype = ptype;
        }
}
