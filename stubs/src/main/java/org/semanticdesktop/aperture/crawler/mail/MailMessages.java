/* Part of the stand-in for the Aperture framework's mail crawlers (not served by any registry here): the message metadata ImapCrawler and MboxCrawler both report, read through JavaMail; HTML text is handed on to Apache Tika. */
package org.semanticdesktop.aperture.crawler.mail;

import java.io.IOException;

import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.Multipart;
import javax.mail.Part;
import javax.mail.internet.MimeMessage;

import org.apache.tika.Tika;
import org.apache.tika.exception.TikaException;
import org.ontoware.rdf2go.model.node.URI;
import org.ontoware.rdf2go.model.node.impl.URIImpl;
import org.semanticdesktop.aperture.accessor.DataObject;
import org.semanticdesktop.aperture.accessor.RDFContainerFactory;
import org.semanticdesktop.aperture.accessor.base.DataObjectBase;
import org.semanticdesktop.aperture.datasource.DataSource;
import org.semanticdesktop.aperture.rdf.RDFContainer;
import org.semanticdesktop.aperture.vocabulary.NIE;
import org.semanticdesktop.aperture.vocabulary.NMO;

/**
 * Turns a mail message into a data object for the mail processors.
 */
public final class MailMessages {

	private static final Tika tika = new Tika();

	private MailMessages() {
	}

	/**
	 * A data object of the given id describing the message: its subject and plain text ("" when it has
	 * none), Message-ID, the MIME type message/rfc822 (NMO.contentMimeType and NIE.mimeType), the size,
	 * the sent date (also as NIE.contentCreated) and the received date, each date when known.
	 */
	public static DataObject newDataObject(String id, Message message, long size, DataSource source,
			RDFContainerFactory factory) throws MessagingException, IOException {
		URI uri = new URIImpl(id);
		RDFContainer metadata = factory.getRDFContainer(uri);
		try {
			metadata.add(NMO.messageSubject, message.getSubject() == null ? "" : message.getSubject());
			metadata.add(NMO.plainTextMessageContent, text(message));
			if (message instanceof MimeMessage && ((MimeMessage) message).getMessageID() != null) {
				metadata.add(NMO.messageId, ((MimeMessage) message).getMessageID());
			}
			metadata.add(NMO.contentMimeType, "message/rfc822");
			metadata.add(NIE.mimeType, "message/rfc822");
			metadata.add(NIE.byteSize, size);
			if (message.getSentDate() != null) {
				metadata.add(NMO.sentDate, message.getSentDate());
				metadata.add(NIE.contentCreated, message.getSentDate());
			}
			if (message.getReceivedDate() != null) {
				metadata.add(NMO.receivedDate, message.getReceivedDate());
			}
		} catch (MessagingException | IOException | RuntimeException e) {
			metadata.dispose();
			throw e;
		}
		return new DataObjectBase(uri, source, metadata);
	}

	/**
	 * The text of a part: plain text as it is, other text (HTML) through Tika, the first alternative
	 * with text of a multipart/alternative, the texts of the parts of any other multipart; "" else.
	 */
	private static String text(Part part) throws MessagingException, IOException {
		if (part.isMimeType("text/plain")) {
			return part.getContent().toString();
		} else if (part.isMimeType("text/*")) {
			try {
				return tika.parseToString(part.getInputStream());
			} catch (TikaException e) {
				throw new IOException(e);
			}
		} else if (part.isMimeType("multipart/*")) {
			Multipart multipart = (Multipart) part.getContent();
			StringBuilder text = new StringBuilder();
			for (int i = 0; i < multipart.getCount(); i++) {
				String partText = text(multipart.getBodyPart(i));
				if (part.isMimeType("multipart/alternative") && partText.length() > 0) {
					return partText;
				}
				text.append(partText).append('\n');
			}
			return text.toString();
		}
		return "";
	}
}
