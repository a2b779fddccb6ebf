/*
 * Reuses AgreementToss1 with the first layout and title and the agreementtoss3 text.
 */
package com.belroria.online;

import com.belroria.mywallpaper.R;

/** The full text of the Korean terms. */
public class AgreementTossKO1 extends AgreementToss1 {
	public AgreementTossKO1() {
		super(R.layout.agreement_toss1, R.string.bar_agreement1, R.string.agreementtoss3);
	}
}
