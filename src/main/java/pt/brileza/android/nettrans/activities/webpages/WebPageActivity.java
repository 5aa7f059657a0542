package pt.brileza.android.nettrans.activities.webpages;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import pt.brileza.android.nettrans.activities.R;
import pt.brileza.android.nettrans.datatypes.Operation;
import pt.brileza.android.nettrans.fragments.processes.WebDisplayFragment;

/**
 * Shows the page of one web operation of a client, process or resource sheet.
 */
public class WebPageActivity extends FragmentActivity
{
	@Override
	protected void onCreate( Bundle savedInstanceState ) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_web_page_screen);
		
		Intent intent = getIntent();
		Operation operation = (Operation) intent.getSerializableExtra("pt.brileza.android.nettrans.datatypes.Operation");
		int entityID = intent.getIntExtra("pt.brileza.nettrans.EXTRA_ENTITY_ID", 0);
		setTitle(operation.getPageTitle());
		
		// A recreated activity gets its fragment back from the fragment manager
		if(savedInstanceState == null)
		{
			getSupportFragmentManager().beginTransaction()
					.add(R.id.fragment_content, WebDisplayFragment.newInstance(operation, entityID), "WebPage").commit();
		}
	}
}
