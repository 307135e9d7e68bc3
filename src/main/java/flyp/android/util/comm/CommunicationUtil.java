/*
 * Inserts date-header entries into a list of communications and sorts such lists by time.
 * sortCommunications orders the list by updatedAt, while formatCommunications groups by createdAt
 * day in whatever order it is given, so callers that want headers in date order must sort first.
 * Headers are ordinary Communication objects of type DATE, built by createDateCommunication, and
 * are mixed into the same returned list as the real entries.
 */
package flyp.android.util.comm;

import flyp.android.enums.CommType;
import flyp.android.pojo.comm.Communication;
import flyp.android.util.text.DateTimeUtil;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

public class CommunicationUtil
{
    /**
     * Sorts the passed list in place, oldest updatedAt first, and returns that same list object
     * rather than a copy; equal timestamps compare as 0, so the order between them is left to
     * Collections.sort.
     */
    public static List<Communication> sortCommunications(List<Communication> communications, final DateTimeUtil dateTimeUtil)
    {
        Collections.sort(communications, new Comparator<Communication>()
        {
            @Override
            public int compare(Communication lhs, Communication rhs)
            {
                long lhsTime = dateTimeUtil.parse(lhs.getUpdatedAt()).getTime();
                long rhsTime = dateTimeUtil.parse(rhs.getUpdatedAt()).getTime();
                if (lhsTime > rhsTime)
                {
                    return 1;
                }
                else if (lhsTime < rhsTime)
                {
                    return -1;
                }
                else
                {
                    return 0;
                }
            }
        });

        return communications;
    }

    /**
     * Builds a new list in which each run of communications created on the same calendar day is
     * preceded by one DATE header; the input list is not changed. For example, createdAt Jan 1
     * 10:00, Jan 1 15:00 and Jan 2 09:00 give [header Jan 1, a, b, header Jan 2, c].
     */
    public static List<Communication> formatCommunications(DateTimeUtil dateTimeUtil, List<Communication> communications)
    {
        List<Communication> formattedCommunications = new ArrayList<>();
        Calendar communicationDate = Calendar.getInstance();
        Calendar currentDate = Calendar.getInstance();
        Date currentCommunicationDate = null;
        for (Communication communication : communications)
        {
            Date date = dateTimeUtil.parse(communication.getCreatedAt());

            // The first entry always gets a header, so a non-empty input always starts with one,
            // and an empty input gives an empty list.
            if (currentCommunicationDate == null)
            {
                formattedCommunications.add(createDateCommunication(dateTimeUtil.formatDate(date)));
            }
            else
            {
                communicationDate.setTime(currentCommunicationDate);
                currentDate.setTime(date);
                // A day matches only if both year and day-of-year match, so Dec 31 and Jan 1, or
                // the same day in different years, each get their own header.
                if (communicationDate.get(Calendar.YEAR) != currentDate.get(Calendar.YEAR) || communicationDate.get(Calendar.DAY_OF_YEAR) != currentDate.get(Calendar.DAY_OF_YEAR))
                {
                    formattedCommunications.add(createDateCommunication(dateTimeUtil.formatDate(date)));
                }
            }

            formattedCommunications.add(communication);

            // Only the previous entry is compared, so if the input jumps back to an earlier day,
            // another header for that day is added.
            currentCommunicationDate = date;
        }

        return formattedCommunications;
    }

    private static Communication createDateCommunication(String dateString)
    {
        Communication communication = new Communication();
        communication.setCommType(CommType.DATE);
        // The header keeps its already formatted display date in createdAt, not a parseable
        // timestamp.
        communication.setCreatedAt(dateString);
        return communication;
    }
}
