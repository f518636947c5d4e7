/*
 * Holds one purchase's details in mutable private fields that start empty or zero; attach, order
 * number, count and product ID are written and read through paired accessors.
 */
package com.bradaria.newsdkplay.info

//定義了支付中會用到的資訊
/*
* 1.productName : 商品名稱
* 2.productPrice : 商品價格
* 3.productCount : 商品數量
* 4.productID : 商品ID
* 5.cpOrderNo : CP訂單號
* 6.attach : 額外資訊
* */
class PayInfoNew {
    private var productName: String = ""
    private var productPrice: String = ""
    private var productCount: Int = 0
    private var productId: String = ""
    private var cpOrderNo: String = ""
    private var attach: String = ""

    fun getAttach(): String = attach

    fun getCpOrderNo(): String = cpOrderNo

    fun getProductCount(): Int = productCount

    fun getProductId(): String = productId

    fun setAttach(attachStr: String) {
        attach = attachStr
    }

    fun setCpOrderNo(orderNo: String) {
        cpOrderNo = orderNo
    }

    /**
     * Stores any Int as given, including zero or negative values; nothing here checks the count.
     */
    fun setProductCount(count: Int) {
        productCount = count
    }

    fun setProductId(id: String) {
        productId = id
    }
}
