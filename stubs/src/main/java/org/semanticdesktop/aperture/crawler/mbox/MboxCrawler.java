/* Stand-in for the Aperture framework's MboxCrawler (not served by any registry here): written from its callers in 002_backend (CrawlerFactory, MboxProcessor); each message is read through JavaMail. */
package org.semanticdesktop.aperture.crawler.mbox;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.util.Properties;

import javax.mail.MessagingException;
import javax.mail.Session;
import javax.mail.internet.MimeMessage;

import org.semanticdesktop.aperture.accessor.DataObject;
import org.semanticdesktop.aperture.crawler.ExitCode;
import org.semanticdesktop.aperture.crawler.base.CrawlerBase;
import org.semanticdesktop.aperture.crawler.mail.MailMessages;
import org.semanticdesktop.aperture.datasource.mbox.MboxDataSource;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Crawls the messages of the mbox file of its MboxDataSource. A message starts with a "From " line at
 * the start of the file or after an empty line; a quoted ">From " line (">>From " ...) loses one
 * ">". A message's id is the file's URL, "#" and its encoded Message-ID; a message without one is
 * skipped. Messages never change, so a known id is reported unmodified.
 */
public class MboxCrawler extends CrawlerBase {

	private static Logger logger = LoggerFactory.getLogger(MboxCrawler.class);

	private static final Charset BYTES = Charset.forName("ISO-8859-1");

	@Override
	protected ExitCode crawlObjects() {
		String path = ((MboxDataSource) getDataSource()).getMboxPath();
		File file = path.startsWith("file:") ? new File(java.net.URI.create(path)) : new File(path);
		Session session = Session.getInstance(new Properties());
		try (BufferedReader in = new BufferedReader(new InputStreamReader(new FileInputStream(file), BYTES))) {
			ByteArrayOutputStream message = null;
			boolean afterEmptyLine = true;
			for (String line = in.readLine();; line = in.readLine()) {
				if (line == null || afterEmptyLine && line.startsWith("From ")) {
					if (message != null) {
						crawl(session, message.toByteArray(), file.toURI() + "#");
					}
					if (line == null || isStopRequested()) {
						break;
					}
					message = new ByteArrayOutputStream();
				} else if (message != null) {
					message.write((line.matches(">+From .*") ? line.substring(1) : line).getBytes(BYTES));
					message.write('\r');
					message.write('\n');
				}
				afterEmptyLine = line.isEmpty();
			}
		} catch (IOException e) {
			logger.error("Cannot read the mbox file " + file, e);
			return ExitCode.FATAL_ERROR;
		}
		return isStopRequested() ? ExitCode.STOP_REQUESTED : ExitCode.COMPLETED;
	}

	private void crawl(Session session, byte[] bytes, String prefix) {
		try {
			MimeMessage message = new MimeMessage(session, new ByteArrayInputStream(bytes));
			if (message.getMessageID() == null) {
				logger.warn("Skipped a message without Message-ID in " + prefix + ": " + message.getSubject());
				return;
			}
			String url = prefix + URLEncoder.encode(message.getMessageID(), "UTF-8");
			reportAccessingObject(url);
			if (accessData != null && accessData.isKnownId(url)) {
				reportUnmodifiedDataObject(url);
				return;
			}
			DataObject object = MailMessages.newDataObject(url, message, bytes.length, source, getRDFContainerFactory(url));
			if (accessData != null) {
				accessData.put(url, "byteSize", String.valueOf(bytes.length));
			}
			reportNewDataObject(object);
		} catch (MessagingException | IOException e) {
			logger.warn("Cannot read a message of " + prefix, e);
		}
	}
}
