const path = require('path')
const { VueLoaderPlugin } = require('vue-loader')
const HtmlWebpackPlugin = require('html-webpack-plugin')
const CopyPlugin = require('copy-webpack-plugin')
const config = require('../config')

const root = path.resolve(__dirname, '..')

module.exports = {
  entry: path.join(root, 'src/main.js'),
  output: { path: path.join(root, 'dist'), filename: 'app.[contenthash:8].js', publicPath: '', clean: true },
  resolve: { extensions: ['.js', '.vue'] },
  module: {
    rules: [
      { test: /\.vue$/, loader: 'vue-loader' },
      { test: /\.css$/, use: ['vue-style-loader', 'css-loader'] },
      { test: /\.(png|jpe?g|gif|svg)$/, type: 'asset/resource' }
    ]
  },
  plugins: [
    new VueLoaderPlugin(),
    new HtmlWebpackPlugin({ template: path.join(root, 'index.html') }),
    new CopyPlugin({ patterns: [{ from: path.join(root, 'static'), to: 'static' }] })
  ],
  devServer: { port: config.dev.port, static: root }
}
