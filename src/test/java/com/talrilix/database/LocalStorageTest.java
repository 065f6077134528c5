/*
 * Exercises local storage. One test writes a draft order through OrderDAO and reads it back by id,
 * with its parameters, lines and customer. A second test stores cart rows in
 * CatalogStoreDataSource and counts them as orders per store. The draft test runs under a German
 * default locale and restores the previous locale in a finally block, so the comma decimal
 * separator cannot leak into later tests.
 */
package com.talrilix.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.talrilix.datasource.CatalogStoreDataSource;
import com.talrilix.objects.Customer;
import com.talrilix.objects.OrderDetailParams;
import com.talrilix.objects.Product;
import com.talrilix.objects.daoObjects.CatalogStoreEntity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class LocalStorageTest {

    @Test
    public void draftOrderIsWrittenAndReadBackPerDocumentType() throws Exception {
        // On a comma-decimal device too, the line's price reads back from the stored draft.
        Locale device = Locale.getDefault();
        // Germany formats decimals with a comma, so a price stored or read with the default locale
        // could come back as "12,50" and fail the "12.50" check.
        Locale.setDefault(Locale.GERMANY);
        try {
            writeAndReadDraft();
        } finally {
            Locale.setDefault(device);
        }
    }

    /**
     * The shared body of the draft test; the locale is already switched when it runs.
     */
    private void writeAndReadDraft() throws Exception {
        OrderDetailParams params = new OrderDetailParams(new JSONObject()
                .put("StoreC", "2").put("StoreNm", "Main store").put("Remark", "deliver by noon").put("AczMaam", "17"));
        ArrayList<Product> products = new ArrayList<>();
        products.add(new Product(new JSONObject().put("C", "101").put("Nm", "Green tea").put("Quantity", 3).put("Mhr", 12.5)));
        Customer customer = new Customer(new JSONObject().put("C", "7").put("Kod", 1007).put("Nm", "Cafe Noga"));

        // The table may already exist in the test database, so it is created only when
        // isTableExists reports it missing, after open.
        DAO orders = new OrderDAO(RuntimeEnvironment.getApplication());
        orders.open();
        if (!orders.isTableExists()) {
            orders.create();
        }
        // Id 42 is the key that get, exists and delete use below.
        orders.add(new OrderPOJO(42, customer, params, products));

        OrderPOJO read = orders.get(42);
        assertEquals("Main store", read.getParameters().getStoreNm());
        assertEquals("deliver by noon", read.getParameters().getRemark());
        assertEquals("Green tea", read.getProducts().get(0).getName());
        assertEquals(3.0, read.getProducts().get(0).getQuantity(), 0);
        // The stored price 12.5 reads back as a string with two decimals, "12.50".
        assertEquals("12.50", read.getProducts().get(0).getMhr());
        assertEquals("Cafe Noga", read.getCustomer().getName());

        DAO invoices = new InvoiceDAO(RuntimeEnvironment.getApplication());
        invoices.open();
        // Each document type has its own DAO, so the order saved under 42 is not visible as an
        // invoice.
        assertFalse(invoices.exists(42));

        orders.delete(42);
        assertFalse(orders.exists(42));
    }

    @Test
    public void cartRowsAreStoredAndCountedAsOneOrderPerStore() {
        CatalogStoreDataSource cart = CatalogStoreDataSource.getInstance();
        // The first two rows share store 1 ("S1"), the third is store 2, and the fourth is store 3
        // with quantity 0.0 and a false flag.
        cart.insertOrReplace(new CatalogStoreEntity(null, 1L, "S1", "North", 2.0, 10.0, true, 1L, 1007L, 101L, 12.5, false));
        cart.insertOrReplace(new CatalogStoreEntity(null, 1L, "S1", "North", 1.0, 4.0, true, 1L, 1007L, 102L, 8.0, false));
        cart.insertOrReplace(new CatalogStoreEntity(null, 2L, "S2", "South", 5.0, 9.0, true, 1L, 1007L, 101L, 12.5, false));
        cart.insertOrReplace(new CatalogStoreEntity(null, 3L, "S3", "East", 0.0, 9.0, false, 1L, 1007L, 101L, 12.5, false));

        // loadAll is expected to return rows in insertion order, so index 2 is the "South" row.
        List<CatalogStoreEntity> rows = cart.loadAll();
        assertEquals(4, rows.size());
        assertEquals("South", rows.get(2).getName());
        assertEquals(5.0, rows.get(2).getQuantity(), 0);
        // The two S1 rows count as one order and S2 as another; the S3 row with quantity 0 adds
        // none, giving 2.
        assertEquals(2, cart.getOrdersCount());
        // 1007 is the customer value passed to every row above.
        assertTrue(cart.getStoreToCustomerStatus("1007"));
    }
}
