package ot.themworld_smartphone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import ot.themworld_smartphone.enums.ColorDrawable;
import ot.themworld_smartphone.enums.NewColorDrawable;
import ot.themworld_smartphone.models.Article;
import ot.themworld_smartphone.models.Section;
import ot.themworld_smartphone.models.Solution;
import ot.themworld_smartphone.utils.DataManager;
import ot.themworld_smartphone.utils.NetworkManager;
import ot.themworld_smartphone.utils.SharedPreferencesManager;

import static org.junit.Assert.*;

public class RulesTest extends AppTest {

    private static JSONObject json(int id, Object idSection, boolean delete) throws JSONException {
        return new JSONObject().put("id", id).put("date", "2026-12-01").put("heure", "10:00")
                .put("idSection", idSection).put("idSolution", "20").put("idNeed", new JSONArray("[33, 29]"))
                .put("title", "T" + id).put("chapo", "").put("illustration", "").put("infographyMobile", "")
                .put("url", "u").put("content", "c").put("isMobilePost", true).put("delete", delete);
    }

    private static Article article(int id, int section, String time, int... needs) {
        return new Article(id, time, "2026-12-01", section, id == 1 ? 20 : -1, needs, "T" + id, "", "", "",
                false, true, "", false, "");
    }

    @Test
    public void parseKeepsValidArticlesAndDropsBadSectionsAndFirstRunDeleteMarkers() throws Exception {
        NetworkManager network = new NetworkManager(phone.app);
        JSONArray response = new JSONArray().put(json(1, "15", false)).put(json(2, "abc", false)).put(json(3, 11, true));

        List<Article> first = network.parseJsonArticle(response);
        assertEquals(1, first.size());
        assertEquals(15, first.get(0).getIdSection());
        assertEquals(20, first.get(0).getIdSolution());
        assertArrayEquals(new int[] {29, 33}, first.get(0).getIdNeed());

        SharedPreferencesManager.getInstance(phone.app).setTimestamp();
        List<Article> later = network.parseJsonArticle(response);
        assertEquals(2, later.size());
        assertTrue(later.get(1).toDelete());

        response.getJSONObject(0).remove("chapo");
        try {
            network.parseJsonArticle(response);
            fail("an article without chapo is refused");
        } catch (JSONException expected) {
        }
    }

    @Test
    public void dataManagerQueriesBySectionSolutionNeedAndIndex() {
        DataManager data = DataManager.getInstance();
        data.setListSections(new ArrayList<>(Arrays.asList(new Section(99, "Other", 1), new Section(50, "Energy", 1),
                new Section(12, "Cards", 2), new Section(11, "Telecom", 3), new Section(15, "Banking", 4))));
        // The listed ids first, in the listed order, then the others by id.
        assertEquals(Arrays.asList(15, 11, 12, 50, 99), Arrays.asList(data.getListSections().get(0).getId(),
                data.getListSections().get(1).getId(), data.getListSections().get(2).getId(),
                data.getListSections().get(3).getId(), data.getListSections().get(4).getId()));
        data.setListSolutions(new ArrayList<>(Arrays.asList(new Solution(41, "Energy", 1), new Solution(40, "Health", 1),
                new Solution(20, "Smart Transactions", 1))));
        assertEquals(Arrays.asList(20, 40, 41), Arrays.asList(data.getListSolutions().get(0).getId(),
                data.getListSolutions().get(1).getId(), data.getListSolutions().get(2).getId()));
        data.setListArticles(new ArrayList<>(Arrays.asList(article(1, 15, "09:00", 30, 33), article(2, 11, "11:00", 29),
                article(3, 15, "10:00"))));

        assertEquals(2, data.getArticleWithIndex(0).getId());
        assertNull(data.getArticleWithIndex(3));
        assertEquals(3, data.getArticleWithId(3).getId());
        assertNull(data.getArticleWithId(7));
        assertEquals(Arrays.asList(3, 1), ids(data.getArticlesWithSectionName("Banking")));
        assertEquals(Arrays.asList(2), ids(data.getArticlesWithSectionId(11)));
        assertEquals(Arrays.asList(1), ids(data.getArticlesWithNeedId(33)));
        assertEquals(Arrays.asList(1), ids(data.getArticlesWithSolutionName("Smart Transactions")));
        assertEquals(Arrays.asList(1), ids(data.getArticlesWithSolutionId(20)));
        assertEquals(20, data.getSolutionIdWithName("Smart Transactions"));
        assertNull(data.getSolutionWithId(5));
        assertEquals(15, data.getSectionWithId(42).getId());
        assertNull(data.getSectionNameWithId(42));
        assertEquals(-1, data.getSectionIdWithName("Sports"));
    }

    private static List<Integer> ids(List<Article> articles) {
        List<Integer> ids = new ArrayList<>();
        for (Article article : articles) {
            ids.add(article.getId());
        }
        return ids;
    }

    @Test
    public void iconsAndColoursFollowTheNeedAndSolution() {
        assertEquals(R.drawable.icon_connected, NewColorDrawable.getDrawableFromNeedId(29));
        assertEquals(R.drawable.icon_pay_2, NewColorDrawable.getDetailsDrawableFromNeedId(30));
        assertEquals(android.R.color.transparent, NewColorDrawable.getDrawableFromNeedId(31));
        assertEquals(NewColorDrawable.Color.IDENTITY, NewColorDrawable.getColorFromNeedId(33));
        assertEquals(R.drawable.icon_identity, NewColorDrawable.getDrawableFromColor(NewColorDrawable.Color.IDENTITY));
        assertEquals(android.R.color.white, NewColorDrawable.getColor(NewColorDrawable.Color.PAY));

        Solution digital = new Solution(29, "Digital Identity", 1);
        assertEquals(ColorDrawable.Color.PINK, ColorDrawable.getColorFromSolution(digital));
        assertEquals(R.drawable.icon_digital_identity, ColorDrawable.getDrawableFromSolution(digital));
        assertEquals(R.drawable.icon_digital_identity_2, ColorDrawable.getDetailsDrawableFromSolution(digital));
        assertEquals(R.drawable.icon_digital_identity, ColorDrawable.getDrawableFromColor(ColorDrawable.Color.PINK));
        assertEquals(R.color.pink, ColorDrawable.getColor(ColorDrawable.Color.PINK));
        assertEquals(R.color.light_blue, ColorDrawable.getColor(ColorDrawable.Color.NULL));
        assertEquals(android.R.color.transparent, ColorDrawable.getDrawableFromSolution(new Solution(1, "Other", 1)));
    }
}
