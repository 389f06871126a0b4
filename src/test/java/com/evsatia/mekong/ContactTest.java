package com.evsatia.mekong;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.evsatia.mekong.fragment.ContactFaqFragment;
import com.evsatia.mekong.fragment.ContactFragment;
import com.evsatia.mekong.fragment.ContactMailFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The contact entries of the sliding menu: call centre and e-mail, inquiry mail, FAQ. */
@RunWith(RobolectricTestRunner.class)
public class ContactTest extends CommunityTestBase {

	@Test
	public void theCallCentreIsDialedWithTheNumberOfTheUsersLanguage() {
		MainActivity main = startApp(1);
		menu(main, 4, 0);
		assertTrue(current(main) instanceof ContactFragment);
		assertEquals("Weekdays 09:00-18:00 (KST)", shown(main, R.id.contact_avaliable_box));
		click(main.findViewById(R.id.contact_call));
		Intent call = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:+82-2-000-0000", call.getDataString());
		assertEquals(text(R.array.contact_us_call_to_agent), toast());
	}

	@Test
	public void theMailAppIsOpenedForTheSupportAddress() {
		MainActivity main = startApp(1);
		menu(main, 4, 0);
		click(main.findViewById(R.id.contact_email));
		Intent mail = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_SENDTO, mail.getAction());
		assertEquals("mailto:help@example.com", mail.getDataString());
		assertEquals(text(R.array.contact_us_send_email), toast());
	}

	@Test
	public void faqsAreListedByCategoryInTheUsersLanguage() {
		MainActivity main = startApp(1);
		menu(main, 4, 2);
		assertTrue(current(main) instanceof ContactFaqFragment);
		ListView list = (ListView) main.findViewById(R.id.faq_list);
		assertEquals(2, list.getCount());
		View row = list.getChildAt(0);
		assertEquals("How do I change my password?", shown(row, R.id.faq_title_tv));
		tap(row.findViewById(R.id.head));
		assertEquals(View.VISIBLE, row.findViewById(R.id.faq_content_tv).getVisibility());

		click(main.findViewById(R.id.contact_faq_refund));
		list = (ListView) main.findViewById(R.id.faq_list);
		assertEquals(1, list.getCount());
		assertEquals("When do I get my money back after cancelling?", shown(list.getChildAt(0), R.id.faq_title_tv));

		main = startApp(0);
		menu(main, 4, 2);
		assertEquals("비밀번호를 바꾸고 싶어요.", shown(((ListView) main.findViewById(R.id.faq_list)).getChildAt(0), R.id.faq_title_tv));
	}

	@Test
	public void anInquiryIsMailedWithThePhoneNumberOfTheSim() {
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.READ_PHONE_NUMBERS);
		shadowOf((TelephonyManager) RuntimeEnvironment.getApplication().getSystemService(Context.TELEPHONY_SERVICE)).setLine1Number("+82 10-1234-5678");
		MainActivity main = startApp(1);
		menu(main, 4, 1);
		assertTrue(current(main) instanceof ContactMailFragment);
		EditText phone = (EditText) main.findViewById(R.id.contact_us_online_number);
		assertEquals("01012345678", phone.getText().toString().replace("-", ""));
		EditText question = (EditText) main.findViewById(R.id.contact_us_online_content);
		question.setText("Where is my parcel?");
		click(main.findViewById(R.id.contact_email_btn_linear));
		assertEquals(text(R.array.contact_us_online_msg_send), toast());
		assertEquals("", question.getText().toString());
	}

	@Test
	public void anInquiryNeedsAPhoneNumberAndAQuestion() {
		MainActivity main = startApp(1);
		menu(main, 4, 1);
		EditText phone = (EditText) main.findViewById(R.id.contact_us_online_number), question = (EditText) main.findViewById(R.id.contact_us_online_content);
		phone.setText("");
		question.setText("Where is my parcel?");
		click(main.findViewById(R.id.contact_email_btn_linear));
		assertEquals(text(R.array.contact_us_online_input_info), toast());
		assertEquals("Where is my parcel?", question.getText().toString());

		phone.setText("010-1234-5678");
		question.setText("");
		click(main.findViewById(R.id.contact_email_btn_linear));
		assertEquals(text(R.array.contact_us_online_input_info), toast());
	}
}
