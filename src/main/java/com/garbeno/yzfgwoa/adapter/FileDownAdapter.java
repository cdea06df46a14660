/*
 * Lists downloadable attachments, one text row each showing title and extension, and downloads one
 * when its row is tapped. A tap opens a confirm dialog warning about data use. Confirming checks
 * the joined name with isPlainFileName. downLoadFile then shows a spinner, makes sure
 * FILE_BASE_PATH exists and starts a FileDownloader task writing to FILE_BASE_PATH/name. The
 * listener closes the spinner on completed, error or warn, opens the saved file on completion and
 * shows a failure alert on error. The progressDialog2 field holds one spinner that every download
 * started by this adapter reuses.
 */
package com.garbeno.yzfgwoa.adapter;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.liulishuo.filedownloader.BaseDownloadTask;
import com.liulishuo.filedownloader.FileDownloadListener;
import com.liulishuo.filedownloader.FileDownloader;
import com.garbeno.yzfgwoa.R;
import com.garbeno.yzfgwoa.bean.FileMeet;
import com.garbeno.yzfgwoa.common.StaticParam;
import com.garbeno.yzfgwoa.utils.FileUtil;

import java.io.File;
import java.util.List;

public class FileDownAdapter extends BaseAdapter
{
	private List<FileMeet.Result> actionList;
	private Context context;
	/**
	 * Created lazily by buildProgressDialog2 and then kept, so later downloads show the same
	 * dialog instance.
	 */
	private ProgressDialog progressDialog2;

	public FileDownAdapter(Context context, List<FileMeet.Result> actionList)
	{
		this.context = context;
		this.actionList = actionList;
	}

	@Override
	public int getCount()
	{
		return actionList.size();
	}

	@Override
	public Object getItem(int position)
	{
		return actionList.get(position);
	}

	@Override
	public long getItemId(int position)
	{
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		final FileMeet.Result actionItem = actionList.get(position);
		// A new row is inflated on every call and convertView is not reused, so each row gets a
		// fresh listener bound to its own item.
		convertView = LayoutInflater.from(context).inflate(R.layout.file_action_item_tag, null);

		TextView txt_action_tag = (TextView) convertView.findViewById(R.id.doc_action_item_tag_text);
		txt_action_tag.setText(actionItem.getAttachmenttitle() + "." + actionItem.getExtend());
		txt_action_tag.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				new AlertDialog.Builder(context).setTitle("提示").setMessage("本次下载将会花费一定的流量，确定要下载吗？")
				        .setNegativeButton("取消", new DialogInterface.OnClickListener()
				        {
					        @Override
					        public void onClick(DialogInterface dialog, int which)
					        {
					        }
				        }).setPositiveButton("确定", new DialogInterface.OnClickListener()
				        {
					        @Override
					        public void onClick(DialogInterface dialog, int which)
					        {
						        // The name is rebuilt here rather than read from the row text;
						        // with an empty title and extension it is just ".", which the
						        // check below rejects.
						        String fileName = actionItem.getAttachmenttitle() + "." + actionItem.getExtend();
						        if (!isPlainFileName(fileName))
						        {
							        new AlertDialog.Builder(context).setMessage("附件下载失败！").show();
							        return;
						        }
						        downLoadFile(StaticParam.ATTACH_DOWNLOAD_URL + actionItem.getId(), StaticParam.FILE_BASE_PATH
								        + "/" + fileName);

					        }
				        }).show();
			}
		});
		return convertView;
	}

	/**
	 * Accepts only a single path segment: not empty, not "." or "..", and with no '/' or NUL, so
	 * FILE_BASE_PATH + "/" + name names a file directly inside that folder.
	 */
	private static boolean isPlainFileName(String name)
	{
		return name.length() > 0 && !name.equals(".") && !name.equals("..") && name.indexOf('/') < 0
		        && name.indexOf('\0') < 0;
	}

	private void downLoadFile(String url, String absolutePath)
	{
		buildProgressDialog2();
		final File file = new File(absolutePath);
		// Only the base folder is created; since the name holds no '/', that folder is always the
		// file's parent.
		File parentFile = new File(StaticParam.FILE_BASE_PATH);
		if (!parentFile.exists())
		{
			parentFile.mkdirs();
		}
		// Setup runs before getImpl on every download.
		FileDownloader.setup(context);
		FileDownloader.getImpl().create(url).setPath(absolutePath).setListener(new FileDownloadListener()
		{

			@Override
			protected void completed(BaseDownloadTask arg0)
			{
				cancelProgressDialog2();
				FileUtil.openFile(context, file);
			}

			@Override
			protected void paused(BaseDownloadTask arg0, int arg1, int arg2)
			{
			}

			@Override
			protected void pending(BaseDownloadTask arg0, int arg1, int arg2)
			{

			}

			@Override
			protected void progress(BaseDownloadTask arg0, int arg1, int arg2)
			{

			}

			@Override
			protected void error(BaseDownloadTask arg0, Throwable arg1)
			{
				cancelProgressDialog2();
				new AlertDialog.Builder(context).setMessage("附件下载失败！").show();
			}

			@Override
			protected void warn(BaseDownloadTask arg0)
			{
				// The spinner is cleared here as well; paused, pending and progress leave it on
				// screen.
				cancelProgressDialog2();
			}
		}).start();
	}

	public void buildProgressDialog2()
	{
		if (progressDialog2 == null)
		{
			progressDialog2 = new ProgressDialog(context);
			progressDialog2.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		}
		progressDialog2.setMessage("下载更新中");
		// Not cancellable by the user, so only cancelProgressDialog2, called from completed, error
		// and warn, closes it.
		progressDialog2.setCancelable(false);
		progressDialog2.show();
	}

	public void cancelProgressDialog2()
	{
		// Does nothing when no dialog was built yet or it is already hidden.
		if (progressDialog2 != null && progressDialog2.isShowing())
		{
			progressDialog2.dismiss();
		}
	}
}
