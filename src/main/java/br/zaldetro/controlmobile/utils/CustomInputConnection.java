/*
 * Connects an input method to a TextView. It is a full-editor BaseInputConnection that forwards
 * edits, batch edits, completions, corrections, editor actions, context menu actions and private
 * commands to the wrapped view. beginBatchEdit and endBatchEdit keep a nesting count, so an end is
 * passed to the view only while a begin is open. Cursor update requests are refused.
 */
package br.zaldetro.controlmobile.utils;

import android.os.Bundle;
import android.text.Editable;
import android.text.Spanned;
import android.text.method.KeyListener;
import android.text.style.SuggestionSpan;
import android.view.inputmethod.BaseInputConnection;
import android.view.inputmethod.CompletionInfo;
import android.view.inputmethod.CorrectionInfo;
import android.view.inputmethod.ExtractedText;
import android.view.inputmethod.ExtractedTextRequest;
import android.widget.TextView;

public class CustomInputConnection extends BaseInputConnection {
	
	private static final boolean DEBUG = false;
	private static final String TAG = "CustomInputConnection";
	/**
	 * Number of open batch edits. It starts at 0 and is decremented only while positive, so it
	 * never goes negative.
	 */
	private int mBatchEditNesting;
	private final TextView mTextView;
	
	public CustomInputConnection(TextView textview) {
		// true marks this connection as a full editor, so the base class edits the Editable
		// returned by getEditable.
		super(textview, true);
		this.mTextView = textview;
	}
	@Override
	public Editable getEditable() {
		TextView tv = mTextView;
		if (tv != null)
			return tv.getEditableText();
		return null;
	}

	@Override
	public boolean beginBatchEdit() {
		synchronized (this) {
			// Always true, because the count never goes below zero, so every begin is forwarded.
			if (mBatchEditNesting >= 0) {
				mTextView.beginBatchEdit();
				mBatchEditNesting++;
				return true;
			}
		}
		return false;
	}

	@Override
	public boolean endBatchEdit() {
		synchronized (this) {
			// An end without a matching begin returns false and is not passed to the view.
			if (mBatchEditNesting > 0) {
				mTextView.endBatchEdit();
				mBatchEditNesting--;
				return true;
			}
		}
		return false;
	}
	
	@Override
	public boolean clearMetaKeyStates(int states) {
		Editable content = getEditable();
		if (content == null) return false;
		KeyListener kl = mTextView.getKeyListener();
		if (kl != null) {
			try {
				kl.clearMetaKeyState(mTextView, content, states);
			} catch (AbstractMethodError e) {
				// This is an old listener that doesn't implement the
				// new method.
			}
		}
		return true;
	}
	
	@Override
	public boolean commitCompletion(CompletionInfo text) {
		// The batch wrap lets the view apply the completion as one change. These wraps do not
		// touch mBatchEditNesting.
		mTextView.beginBatchEdit();
		mTextView.onCommitCompletion(text);
		mTextView.endBatchEdit();
		return true;
	}
	
	@Override
	public boolean commitCorrection(CorrectionInfo correctionInfo) {
		mTextView.beginBatchEdit();
		mTextView.onCommitCorrection(correctionInfo);
		mTextView.endBatchEdit();
		return true;
	}
	
	@Override
	public boolean performEditorAction(int actionCode) {
		mTextView.onEditorAction(actionCode);
		return true;
	}
	
	@Override
	public boolean performContextMenuAction(int id) {
		mTextView.beginBatchEdit();
		mTextView.onTextContextMenuItem(id);
		mTextView.endBatchEdit();
		return true;
	}
	
	/**
	 * Returns null when there is no view or it cannot extract text for the request.
	 */
	@Override
	public ExtractedText getExtractedText(ExtractedTextRequest request, int flags) {
		if (mTextView != null) {
			ExtractedText et = new ExtractedText();
			if (mTextView.extractText(request, et)) {
				return et;
			}
		}
		return null;
	}
	@Override
	public boolean performPrivateCommand(String action, Bundle data) {
		mTextView.onPrivateIMECommand(action, data);
		return true;
	}
	@Override
	public boolean commitText(CharSequence text, int newCursorPosition) {
		// Without a view, the base implementation edits its own Editable.
		if (mTextView == null) {
			return super.commitText(text, newCursorPosition);
		}
		if (text instanceof Spanned) {
			Spanned spanned = (Spanned) text;
			SuggestionSpan[] spans = spanned.getSpans(0, text.length(),
					SuggestionSpan.class);
		}
		return super.commitText(text, newCursorPosition);
	}
	@Override
	public boolean requestCursorUpdates(int cursorUpdateMode) {
		return false;
	}
}
