/*
 * Builds a complete HTML page for an article shown in a WebView. The page has an escaped title and
 * a date, then the body with every quoted img src resolved against the server url and given an
 * onclick that calls load.showImage. After the body come the comments and a link that calls
 * load.loading. Both calls go to the object InitWebview registers under the name load. All free
 * text passes through htmlEncode, while the article body is inserted as HTML.
 */
package com.pj.medical.community.operationHtml;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import android.content.Context;
import android.text.TextUtils;

import com.pj.medical.community.bean.Article;
import com.pj.medical.community.bean.ArticleComment;
import com.pj.medical.patient.CustomApplcation;
import com.pj.medical.tools.DateUtils;

/** 文章网页：标题、时间、正文（图片地址补全，点击调用 load.showImage）、评论和“查看全部评论” */
public class Img {
	/**
	 * Group 1 captures the tag up to "src=", group 2 the opening quote, and group 3 the value up
	 * to the same quote through the \2 backreference. An unquoted src is not matched and is left
	 * as it is.
	 */
	private static final Pattern SRC = Pattern.compile(
			"(<img\\b[^>]*?\\bsrc\\s*=\\s*)([\"'])(.*?)\\2", Pattern.CASE_INSENSITIVE);

	public static String ChangeSrc(String content, Context context,
			List<ArticleComment> comments, Article article) {
		// This is the base url for relative image and avatar paths.
		String server = CustomApplcation.getInstance().getServerUrl();
		StringBuilder sb = new StringBuilder();
		sb.append("<html><head><meta charset=\"utf-8\">")
				.append("<meta name=\"viewport\" content=\"width=device-width,initial-scale=1\">")
				.append("<style>body{margin:8px;color:#333}img{max-width:100%;height:auto}")
				.append(".n{color:#999;font-size:13px}.c{border-top:1px solid #eee;padding:6px 0}")
				.append(".c img{width:32px;height:32px;vertical-align:middle}</style></head><body>");
		sb.append("<h3>").append(text(article.getTitle())).append("</h3>");
		sb.append("<p class=\"n\">")
				.append(DateUtils.getFormatDateTime(article.getCreateTime(), "yyyy-MM-dd HH:mm"))
				.append("</p>");
		// A null content is treated as empty, so the page still gets its title and comments.
		String body = changeSrc(content == null ? "" : content, server);
		// Every img in the body gets the onclick. The comment avatars are appended after this
		// step, so they are not clickable.
		sb.append(body.replaceAll("(?i)<img\\b", "<img onclick=\"load.showImage(this.src)\""));
		// Shows the article's commentCount, not the size of the comments list passed in.
		sb.append("<h4>评论（").append(article.getCommentCount()).append("）</h4>");
		if (comments == null || comments.isEmpty()) {
			sb.append("<p class=\"n\">暂无评论</p>");
		} else {
			for (ArticleComment comment : comments) {
				sb.append("<div class=\"c\">");
				if (!TextUtils.isEmpty(comment.getCriticAvatar())) {
					sb.append("<img src=\"").append(text(url(server, comment.getCriticAvatar())))
							.append("\"> ");
				}
				String name = comment.getCriticName() == null ? "" : comment.getCriticName();
				// A name longer than 8 characters is cut: a 10-character name keeps its first 8
				// and gets *** appended.
				if (name.length() > 8) {
					name = name.substring(0, 8) + "***";
				}
				sb.append("<span class=\"n\">").append(text(name)).append(" ")
						.append(DateUtils.GetTime(comment.getCreateTime())).append("</span>")
						.append("<p>").append(text(comment.getContent())).append("</p></div>");
			}
		}
		// return false stops the "#" link from navigating, so the click only calls load.loading.
		sb.append("<p><a href=\"#\" onclick=\"load.loading();return false;\">查看全部评论</a></p>");
		sb.append("</body></html>");
		return sb.toString();
	}

	private static String changeSrc(String content, String server) {
		Matcher m = SRC.matcher(content);
		StringBuffer sb = new StringBuffer();
		while (m.find()) {
			// The match is rebuilt with the resolved url and the same quote character. A value
			// starting with "/" replaces the server url's path, a bare file name resolves against
			// the server's last directory, and an absolute url is kept as it is.
			String src = m.group(1) + m.group(2) + url(server, m.group(3)) + m.group(2);
			// quoteReplacement stops a "$" or a backslash in the url from being read as a group
			// reference.
			m.appendReplacement(sb, Matcher.quoteReplacement(src));
		}
		m.appendTail(sb);
		return sb.toString();
	}

	private static String url(String server, String src) {
		try {
			return new URL(new URL(server), src).toString();
		} catch (MalformedURLException e) {
			return src;
		}
	}

	private static String text(String s) {
		// Null becomes an empty string; otherwise characters such as <, >, & and quotes are
		// escaped, so they show as text.
		return s == null ? "" : TextUtils.htmlEncode(s);
	}
}
